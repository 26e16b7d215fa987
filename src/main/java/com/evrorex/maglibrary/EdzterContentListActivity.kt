/*
 * Shows a two-column grid of content resources fetched as JSON by ResourceListTask, and mirrors
 * download progress broadcasts onto the grid's adapter. onCreate runs only when AppUtils.isReady
 * passes: it loads user details, sets up the grid and its scroll listener, registers the download
 * receiver and starts the first request. Each response comes back through onSuccess and is parsed
 * with Gson; it either builds a new adapter or is appended to the shown list, depending on the
 * isLoadingMore flag set when the request was made. Reaching the end of the grid asks for the next
 * page, and canLoadMore stops a second request until a response has been parsed. The receiver is
 * unregistered in onDestroy.
 */
package com.evrorex.maglibrary

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ContentsAdapter
import app.binding.EdzterContentListBinding
import app.magazine.tasks.ResourceListTask
import com.google.gson.Gson
import com.evrorex.maglibrary.download.DownloadContentReceiver
import com.evrorex.maglibrary.download.PDFContentDownloadService
import com.evrorex.maglibrary.models.HomeSection
import com.evrorex.maglibrary.models.UserContentModel
import com.evrorex.maglibrary.models.UserContentModel.Resources
import com.evrorex.maglibrary.models.UserDetails
import com.evrorex.maglibrary.pdf.PDFActivity
import com.evrorex.maglibrary.utils.AppUtils
import com.evrorex.maglibrary.views.LoadingDialog
import database.DatabaseHelper

class EdzterContentListActivity : AppCompatActivity(), ResourceListTask.ResourceListener, ContentsAdapter.Listener {
    /**
     * Created and registered once by registerDownloadReceiver; it stays non-null from then on,
     * which onDestroy uses to decide whether to unregister.
     */
    private var receiver: MyReceiver? = null
    private var intentFilter: IntentFilter? = null
    private lateinit var binding: EdzterContentListBinding
    /**
     * Read only by the scroll listener, which takes the last entry of the first section as the key
     * for the next page; while this is null, no next page is requested.
     */
    private var sections: ArrayList<HomeSection>? = null
    private var userDetails: UserDetails? = null
    private var resources = ArrayList<Resources>()
    private var adapter: ContentsAdapter? = null
    /**
     * Gate for scroll-triggered requests: it is cleared when a page is requested and set again
     * only after a response is parsed.
     */
    private var canLoadMore = true
    private var isLoadingMore = false
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var progressDialog: LoadingDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EdzterContentListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (AppUtils.isReady(this@EdzterContentListActivity)) {
            val dbHandler = DatabaseHelper(this)
            dbHandler.createDataBase()
            userDetails = dbHandler.getUserDetails()

            setupRecyclerView()

            registerDownloadReceiver()

            if (intent.hasExtra("content_list")) {
                // The first response that is not a load-more assigns a fresh list before building
                // the adapter, so the list read here is replaced then.
                resources = intent.getParcelableArrayListExtra("content_list") ?: ArrayList()
            }
            // loadMore is false, so the response builds the adapter rather than appending to one.
            fetchContent("2074", false)
        }
    }

    /**
     * The mode is kept in a field because the task answers later through onSuccess; a second call
     * before that answer overwrites it.
     */
    private fun fetchContent(resourceId: String, loadMore: Boolean) {
        isLoadingMore = loadMore
        ResourceListTask(this).execute(resourceId)
    }

    /**
     * A null body is ignored and leaves the grid and canLoadMore as they were.
     */
    override fun onSuccess(json: String?) {
        json?.let {
            parseAndShowResources(it)
        }
    }

    override fun onError2(error: String?) {
        // A failed request leaves the grid as it is, as a null response does.
        Log.e("MainActivity", "Error fetching resource list: $error")
    }

    private fun registerDownloadReceiver() {
        // The null check makes repeated calls register only one receiver.
        if (receiver == null) {
            receiver = MyReceiver()
            intentFilter = IntentFilter().apply {
                addAction(PDFContentDownloadService.contentAction)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(receiver, intentFilter)
            }
        }
    }

    override fun onOpenContent(position: Int, resources: Resources) {
        val intent = Intent(this, PDFActivity::class.java)
        intent.putExtra("isOnePDF", true)
        // Concatenation with an empty string turns resid into the String extra that PDFActivity is
        // given.
        intent.putExtra("resourceId", "" + resources.resid)
        startActivity(intent)
    }

    override fun onDownloadContent(position: Int, resources: Resources) {
        TODO("Not yet implemented")
    }

    private fun parseAndShowResources(json: String) {
        try {
            val gson = Gson()
            val userContentModel = gson.fromJson(json, UserContentModel::class.java)
            // A first load builds a new adapter; a load-more response is appended to the
            // resources already shown.
            val resources = userContentModel.resources as ArrayList<Resources>
            // Example: with 10 items shown and 6 in the response, start is 10 and the adapter is
            // told about 6 new items at positions 10 to 15. The local list shadows the field, so
            // this.resources is the shown list. Malformed JSON, or a resources list that is not an
            // ArrayList, lands in the catch, which logs the error and leaves the grid unchanged.
            if (isLoadingMore && adapter != null) {
                val start = this.resources.size
                this.resources.addAll(resources)
                adapter?.notifyItemRangeInserted(start, resources.size)
            } else {
                this.resources = resources
                adapter = ContentsAdapter(this@EdzterContentListActivity, this, this.resources)
                binding.recyclerViewContents.adapter = adapter
            }
            // Re-opens the scroll listener for the next page once a response has been shown.
            canLoadMore = true
        } catch (e: Exception) {
            Log.e("MainActivity", "Error parsing JSON response", e)
        }
    }

    private fun addScrollListener() {
        binding.recyclerViewContents.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Example: 6 children on screen, first visible position 14 and 20 items give 6 +
                // 14 = 20, so the end counts as reached; the test uses exact equality.
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Load the next page once the end of the list is reached
                if (visibleItemCount + pastVisibleItems == totalItemCount) {
                    if (canLoadMore) {
                        // Cleared before the request so that the many onScrolled calls made while
                        // the end stays visible start only one request.
                        canLoadMore = false

                        // Index of the last entry in the first section's data, or null when
                        // sections or that list is null.
                        val lastVal = sections?.get(0)?.sectionDataArrayList?.let { it.size - 1 }

                        val lastSection = if (lastVal != null) {
                            sections?.get(0)?.sectionDataArrayList?.get(lastVal)
                        } else null

                        // Only a Resources entry starts a request; in every other case canLoadMore
                        // stays false.
                        if (lastSection is UserContentModel.Resources) {
                            showProgress()
                            fetchContent(lastSection.resid, true)
                        }
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        // Two columns per row.
        layoutManager = GridLayoutManager(this, 2)
        binding.recyclerViewContents.layoutManager = layoutManager
        addScrollListener()
    }

    private fun showProgress() {
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is non-null only after registration in onCreate; a failure while
        // unregistering is printed instead of thrown.
        try {
            if (null != receiver) {
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns download broadcasts for PDFContentDownloadService.contentAction into progress updates
     * on the adapter, keyed by resource id.
     */
    inner class MyReceiver : DownloadContentReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            super.onReceive(context, intent)
            handleProgressIntent(intent)
        }

        private fun handleProgressIntent(i: Intent?) {
            var movie = "0"
            var progress = "0"
            if (i != null) {
                try {
                    movie = i.getStringExtra("resource_id") ?: ""
                    progress = i.getStringExtra("process_progress") ?: ""
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Types 0, 1, 4 and 6 map to the reported progress, 100, -2 and -1 in that order;
                // any other type, or no type (-1), changes nothing.
                when (i.getIntExtra("type", -1)) {
                    0 -> adapter?.updateProgress(movie.toLong(), progress.toInt())
                    1 -> adapter?.updateProgress(movie.toLong(), 100)
                    4 -> adapter?.updateProgress(movie.toLong(), -2)
                    6 -> adapter?.updateProgress(movie.toLong(), -1)
                }
            }
        }
    }


}
