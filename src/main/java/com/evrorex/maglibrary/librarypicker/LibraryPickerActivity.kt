/*
 * Searches a remote list of libraries page by page and returns the chosen library's id and name to
 * the screen that started it. Query changes, closing the search and the retry buttons all go
 * through loadLibraries, which sends the current query and page via fetchLibraries to
 * LibrariesCallback and applies the result to the adapter and the views. The page, loading,
 * last-page, query and request fields are shared paging state: listeners reset them, the scroll
 * listener reads them, and the success handler advances them. Each show method sets the progress,
 * list and both error views together.
 */
package com.evrorex.maglibrary.librarypicker

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.LibraryPickerBinding
import app.network.ApiServiceFactory
import com.evrorex.maglibrary.R
import com.evrorex.maglibrary.models.LibraryNew
import com.evrorex.maglibrary.utils.AppPreferences
import com.evrorex.maglibrary.utils.AppUtils

class LibraryPickerActivity :
    AppCompatActivity(),
    OnLibrarySelectedListener {
    private lateinit var binding: LibraryPickerBinding

    private lateinit var adapter: LibraryListAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Zero-based index of the next page to request; it only advances after a non-empty success.
     */
    private var page = 0
    private var isLoading = false
    private var isLastPage = false
    private var query = ""
    /**
     * Incremented per request so that callbacks from superseded requests can recognise themselves
     * and be ignored.
     */
    private var requestId = 0

    private fun setupRecyclerView() {
        linearLayoutManager = LinearLayoutManager(this)
        adapter = LibraryListAdapter(this)

        binding.recycler.layoutManager = linearLayoutManager
        binding.recycler.adapter = adapter
        // With no item animator, clearing and appending items are shown without animation.
        binding.recycler.itemAnimator = null

        binding.recycler.addOnScrollListener(object : PaginationScrollListener(
            linearLayoutManager,
            { hide -> if (hide) hideKeyboard() },
        ) {
            // These read the activity's flags live, so updates made by loadLibraries are seen on
            // the listener's next check.
            override fun isLastPage(): Boolean = isLastPage

            override fun isLoading(): Boolean = isLoading

            override fun loadMore() {
                // Marked busy before the request; hideProgress clears it again when the current
                // request answers.
                isLoading = true
                loadLibraries()
            }
        })
    }

    private fun setupClickListeners() {
        binding.imgRetry.setOnClickListener {
            // Full retry restarts from the first page, so a success clears the adapter before
            // adding items.
            page = 0
            loadLibraries()
        }

        // Paging retry keeps page unchanged, re-requesting the page that failed.
        binding.imgPagingRetry.setOnClickListener { loadLibraries() }

        binding.searchView.setOnCloseListener {
            query = ""
            page = 0
            isLoading = false
            isLastPage = false
            loadLibraries()
            true
        }

        binding.imgBack.setOnClickListener { onBackPressed() }
    }

    private fun setupSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchText = binding.searchView.findViewById<EditText>(R.id.search_src_text)
        searchText.typeface = Typeface.createFromAsset(assets, "Hind-Light.ttf")

        binding.searchView.setSearchableInfo(
            searchManager.getSearchableInfo(componentName),
        )
        binding.searchView.setIconifiedByDefault(false)
        binding.searchView.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                // Every text change restarts paging at page 0 with a fresh request. Typing "a"
                // then "ab" sends requests 1 and 2; if request 1 answers last, its callbacks see 1
                // != 2 and do nothing.
                override fun onQueryTextChange(newQuery: String?): Boolean {
                    query = newQuery ?: ""
                    page = 0
                    isLoading = false
                    isLastPage = false
                    loadLibraries()
                    return true
                }

                // Submitting only hides the keyboard; returning false leaves the SearchView's
                // default handling in place.
                override fun onQueryTextSubmit(newText: String?): Boolean {
                    hideKeyboard()
                    return false
                }
            },
        )
        binding.searchView.isSubmitButtonEnabled = false
        binding.searchView.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
        binding.searchView.isFocusable = true
        binding.searchView.isIconified = false
    }

    private fun loadLibraries() {
        // The captured number is compared with requestId in both callbacks below, so only the most
        // recent request updates the screen.
        val request = ++requestId
        fetchLibraries(
            query,
            page,
            {
                // page is the field read when this runs, so page 0 shows the full-screen progress
                // and later pages keep the list visible under the progress.
                if (page == 0) showProgress() else showLoadingMoreState()
            },
            success@{ libraries ->
                if (request != requestId) return@success
                hideProgress()

                // A first-page result replaces the list instead of appending to it.
                if (page == 0) {
                    if (!adapter.isEmpty()) adapter.clear()
                }

                // An empty result ends paging. On page 0 it also shows the empty state. On a later
                // page, the items already shown stay.
                if (page == 0 && libraries.isEmpty()) showEmptyState()
                if (libraries.isEmpty()) isLastPage = true
                if (!libraries.isEmpty()) {
                    // After a first success with items, page goes from 0 to 1, so the next
                    // loadMore requests "1".
                    page++
                    showList()
                    adapter.addItems(libraries)
                }
            },
            error@{ errorResponse ->
                if (request != requestId) return@error
                hideProgress()

                // A first-page failure replaces the list with the full error and its retry, and a
                // later-page failure keeps the list and shows the paging error strip.
                if (page == 0) showError(errorResponse) else showMessage(errorResponse)
            },
        )
    }

    private fun fetchLibraries(
        query: String,
        page: Int,
        onStart: () -> Unit,
        onSuccess: (List<LibraryNew>) -> Unit,
        onError: (String) -> Unit,
    ) {
        // onStart runs synchronously before the call is queued, so the progress view appears
        // before any network work.
        onStart()

        val maglistsDefaultApi = ApiServiceFactory.createMaglistsDefaultApi()
        val token = AppPreferences.get(this).getToken(this)

        // The page travels as a string alongside the stored token and the query.
        val call = maglistsDefaultApi.getLibraries(token, query, page.toString())
        // The activity is passed so the callback can resolve message strings and check
        // connectivity.
        call.enqueue(LibrariesCallback(onSuccess, onError, this@LibraryPickerActivity))
    }

    private fun hideKeyboard() {
        // The as? cast and ?. call mean that a missing input service just skips hiding.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }

    private fun showProgress() {
        binding.progress.visibility = View.VISIBLE
        binding.recycler.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
        binding.layoutPagingError.visibility = View.GONE
    }

    private fun showLoadingMoreState() {
        binding.progress.visibility = View.VISIBLE
        binding.recycler.visibility = View.VISIBLE
        binding.layoutError.visibility = View.GONE
        binding.layoutPagingError.visibility = View.GONE
    }

    private fun showList() {
        binding.progress.visibility = View.GONE
        binding.recycler.visibility = View.VISIBLE
        binding.layoutError.visibility = View.GONE
        binding.layoutPagingError.visibility = View.GONE
    }

    /**
     * Clearing isLoading here is what lets the scroll listener ask for the next page.
     */
    private fun hideProgress() {
        isLoading = false
        binding.progress.visibility = View.GONE
    }

    /**
     * The list stays visible behind the message, and the retry is hidden.
     */
    private fun showEmptyState() {
        binding.progress.visibility = View.GONE
        binding.recycler.visibility = View.VISIBLE
        binding.layoutError.visibility = View.VISIBLE
        binding.layoutPagingError.visibility = View.GONE
        binding.imgRetry.visibility = View.GONE

        // An empty query prompts the user to search, while a non-empty one reports no matches.
        if (query.isEmpty()) {
            binding.layoutErrorText.text = "Please search for your library"
        } else {
            binding.layoutErrorText.text = "No libraries found"
        }
    }

    private fun showError(message: String) {
        binding.progress.visibility = View.GONE
        binding.recycler.visibility = View.GONE
        binding.layoutError.visibility = View.VISIBLE
        binding.layoutErrorText.text = message

        binding.imgRetry.visibility = View.VISIBLE
        binding.layoutPagingError.visibility = View.GONE
        binding.imgPagingRetry.visibility = View.GONE
    }

    private fun showMessage(errorMessage: String) {
        binding.progress.visibility = View.GONE
        binding.recycler.visibility = View.VISIBLE
        binding.layoutError.visibility = View.GONE
        binding.imgRetry.visibility = View.GONE
        binding.layoutPagingError.visibility = View.VISIBLE
        binding.imgPagingRetry.visibility = View.VISIBLE
        binding.layoutPagingErrorText.text = errorMessage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LibraryPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupRecyclerView()
        setupClickListeners()
        setupSearchView()

        // This sets the placeholder text and hides the retry, and loadLibraries then immediately
        // switches to the progress view for the page 0 request with an empty query.
        showEmptyState()
        loadLibraries()

        // Records the screen view with fixed analytics parameters.
        val screenParams = HashMap<String, Any>()
        screenParams["OS"] = "Android"
        screenParams["Page"] = "Library Card Search Page"
        AppUtils.trackScreen(this@LibraryPickerActivity, screenParams)
    }

    override fun onLibrarySelected(
        id: String,
        name: String,
    ) {
        val eventParams = HashMap<String, String>()
        eventParams["OS"] = "Android"
        eventParams["Type"] = "Library Card Search Page"
        // The event action embeds the chosen library's name.
        eventParams["Action"] = "LCSP - $name"
        eventParams["Page"] = "Login Page"
        AppUtils.trackEvent(this@LibraryPickerActivity, eventParams)

        // Return the selected library id and name to the caller
        val resultIntent = Intent()
        // The caller reads these two extra keys from the returned intent.
        resultIntent.putExtra("RESULT_LIB_ID", id)
        resultIntent.putExtra("RESULT_LIB_NAME", name)

        // Set the result status to OK (-1) and attach the intent
        setResult(RESULT_OK, resultIntent)
        finish() // Close the LibraryPickerActivity
    }

    companion object {
        /**
         * Builds the intent that launches this screen; the selection comes back through the result
         * set in onLibrarySelected.
         */
        fun createIntent(context: Context): Intent = Intent(context, LibraryPickerActivity::class.java)
    }
}
