/*
 * Binds a mutable list of user content resources to cards in a RecyclerView grid, sizing each card
 * from the screen width and a screen-type string resource. onCreateViewHolder works out the column
 * count and item size, then builds a ViewHolder that applies that size to the thumbnail.
 * onBindViewHolder fills the text, the thumbnail and the download indicators, and wires the click.
 * Clicks go to the Listener, which is told to download or open a resource based on its file type
 * and whether a 0.pdf exists on disk. updateProgress lets a download task push a progress value
 * into matching items and redraw them.
 */
package app.adapters

import android.app.Activity
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ContentItemBinding
import com.evrorex.maglibrary.R
import com.evrorex.maglibrary.models.UserContentModel.Resources
import com.evrorex.maglibrary.utils.ImageLoader
import com.evrorex.maglibrary.utils.EvrorexApp
import com.evrorex.maglibrary.views.EvrorexTextViewHindRegular
import com.evrorex.maglibrary.views.EvrorexTextViewHindSemiBold
import java.io.File
import kotlin.math.roundToInt

class ContentsAdapter(
    private var listener: Listener,
    private var mActivity: Activity,
    private var contentsList: MutableList<Resources>
) : RecyclerView.Adapter<ContentsAdapter.ViewHolder>() {
    /**
     * Created in onCreateViewHolder, so it stays null until the first holder is built; binding
     * reaches it through a safe call.
     */
    private var imageLoader: ImageLoader? = null
    /**
     * Filled from the default display in onCreateViewHolder; being lateinit, reading it before
     * then throws.
     */
    private lateinit var dm: DisplayMetrics

    private var smallSpacing = 5
    private var mediumSpacing = 10
    private var largeSpacing = 15

    /**
     * Last computed card size in pixels; zero until the first onCreateViewHolder call.
     */
    private var itemWidth = 0
    private var itemHeight = 0

    /**
     * Rounds dp times the display density to the nearest pixel; for example, 5 dp at density 1.5
     * gives 7.5, rounded to 8.
     */
    fun dpToPx(dp: Int): Int {
        val density = mActivity.resources.displayMetrics.density
        return (dp.toFloat() * density).roundToInt()
    }

    /**
     * Scans the whole list and updates every item whose resid equals the task id as a string (task
     * 42 matches resid "42"). It stores the new progress and asks the RecyclerView to rebind only
     * those rows; if nothing matches, nothing changes.
     */
    fun updateProgress(taskId: Long, progress: Int) {
        for (i in contentsList.indices) {
            val content = contentsList[i]
            if (content is Resources && content.resid == taskId.toString()) {
                content.progress = progress
                contentsList[i] = content
                notifyItemChanged(i)
            }
        }
    }

    override fun getItemCount(): Int {
        return contentsList.size
    }

    /**
     * Looks for basePath/UserContent/<name>/0.pdf and creates the folder when it is missing, so
     * even a check on an item that was never downloaded can write to disk.
     */
    private fun isDownloaded(pdfName: String): Boolean {
        val myDir = File(EvrorexApp.basePath + "/" + "UserContent/" + pdfName + "/")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val file = File(myDir, "0.pdf")
        return file.exists()
    }

    /**
     * Receives card clicks with the holder's current adapter position and the resource, and leaves
     * download and open handling to the host.
     */
    interface Listener {
        fun onDownloadContent(position: Int, resources: Resources)
        fun onOpenContent(position: Int, resources: Resources)
    }

    /**
     * Holds the bound views of one card; width and height come from the adapter's column
     * calculation and are applied once, when the holder is made.
     */
    class ViewHolder(width: Int, height: Int, private val binding: ContentItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        var parentView: CardView = binding.root
        var downloadProgress: ProgressBar = binding.listDownloadProgress
        var downloadImage: ImageView = binding.imgDownload
        var downloadCompleted: ImageView = binding.listDownloadCompleted
        var thumbnail: ImageView? = binding.imgContent
        var categoryText: EvrorexTextViewHindSemiBold = binding.txtCategory
        var titleText: EvrorexTextViewHindRegular = binding.txtTitle
        var typeText: EvrorexTextViewHindRegular = binding.txtType
        var progressText: EvrorexTextViewHindSemiBold = binding.txtProgress

        /*sizes the thumbnail to the computed item dimensions*/
        init {
            val layoutParams = LinearLayout.LayoutParams(width, height)
            thumbnail?.layoutParams = layoutParams
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val resObj = contentsList[position]

        if (resObj is Resources) {
            imageLoader?.loadImage(resObj.thumbnail, holder.thumbnail)
            holder.categoryText.text = "" + resObj.categoryname
            holder.titleText.text = "" + resObj.title
            holder.typeText.text = "" + resObj.filetype

            // The file state is read at click time, not bind time, so a download that finished
            // after binding opens the file. A pdf with a null resid counts as not downloaded. A
            // "link" entry, matched case-sensitively, always goes to onDownloadContent, and other
            // types do nothing.
            holder.parentView.setOnClickListener { v: View? ->
                if (resObj.filetype.equals("pdf", ignoreCase = true)) {
                    val doesFileExist = resObj.resid?.let { isDownloaded(it) }
                    if (doesFileExist != true) {
                        listener?.onDownloadContent(holder.adapterPosition, resObj)
                    } else {
                        listener.onOpenContent(holder.adapterPosition, resObj)
                    }
                } else if (resObj.filetype.equals("link", ignoreCase = false)) {
                    listener.onDownloadContent(holder.adapterPosition, resObj)
                }
            }

            if (resObj.filetype.equals("pdf", ignoreCase = true)) {
                holder.downloadImage.visibility
            } else {
                holder.downloadImage.visibility
            }

            // The on-disk check runs before the progress checks, so a file that is already present
            // overrides any progress value.
            if (resObj.resid?.let { isDownloaded(it) } == true) { /*case: file already downloaded*/
                holder.downloadProgress.setVisibility(View.GONE)
                holder.downloadImage.setVisibility(View.GONE)

                holder.progressText.setText("100%")
                holder.progressText.setVisibility(View.GONE)
                holder.downloadProgress.setProgress(100)
                holder.downloadCompleted.setVisibility(View.GONE)
            } else if (resObj.progress == -1) {
                /*case: waiting for download*/
                holder.downloadProgress.setVisibility(View.GONE)
                holder.downloadImage.setVisibility(View.GONE)

                holder.progressText.setText("Waiting for download...")
                holder.progressText.setVisibility(View.GONE)
            } else if (resObj.progress == -2) {
                /*case: download is waiting for network*/
                holder.downloadProgress.setVisibility(View.GONE)
                holder.downloadImage.setVisibility(View.GONE)

                holder.progressText.setText("Awaiting for network connection...")
                holder.progressText.setVisibility(View.GONE)
            } else if (resObj.progress > 0) {
                holder.downloadProgress.setVisibility(View.GONE)
                holder.downloadImage.setVisibility(View.GONE)

                // Values from 1 upward are written both to the bar and as text, so 37 becomes
                // "37%".
                holder.downloadProgress.setProgress(resObj.progress)
                holder.progressText.setText(resObj.progress.toString() + "%")

                holder.progressText.setVisibility(View.GONE)
                if (resObj.progress >= 100) {
                    holder.downloadCompleted.setVisibility(View.GONE)
                } else {
                    holder.downloadCompleted.setVisibility(View.GONE)
                }
            } else {
                // Reached for progress 0 and for negative values other than -1 and -2.
                holder.downloadProgress.setVisibility(View.GONE)
                holder.progressText.setVisibility(View.GONE)
                holder.downloadImage.setVisibility(View.GONE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The loader and display metrics are rebuilt on every holder creation, so the size below
        // follows the current display and orientation.
        imageLoader = ImageLoader(mActivity)
        dm = DisplayMetrics()
        mActivity.windowManager.defaultDisplay.getMetrics(dm)

        /* calculate the height and width of each item in the recyclerview */
        var screenType: Int = -1

        // The screen_type string resource selects a layout class, and anything other than "1", "2"
        // or "3" maps to 0.
        screenType =
            if (mActivity.resources.getString(R.string.screen_type).equals("1", ignoreCase = true)) {
                1
            } else if (mActivity.resources.getString(R.string.screen_type)
                    .equals("2", ignoreCase = true)
            ) {
                2
            } else if (mActivity.resources.getString(R.string.screen_type)
                    .equals("3", ignoreCase = true)
            ) {
                3
            } else {
                0
            }

        // Define margin and column count based on screen type
        val margin: Int
        val columnCount: Int

        // Type 1 uses 2 columns with 2 dp gaps, type 2 uses 3 or 4 columns with 4 dp, type 3 uses
        // 4 or 6 columns with 6 dp, and type 0 uses 2 columns with no gap; landscape gets the
        // larger column count.
        when (screenType) {
            1 -> {
                margin = 2
                columnCount = 2
            }
            2 -> {
                margin = 4
                columnCount =
                    if (mActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3
                    else 4
            }
            3 -> {
                margin = 6
                columnCount =
                    if (mActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 4
                    else 6
            }
            else -> {
                margin = 0
                columnCount = 2
            }
        }

        // Calculate total horizontal margins and spacing
        val horizontalMargins = dpToPx(margin) * (columnCount + 1)
        // A gap sits on each side of every column, so there are columnCount + 1 gaps across the
        // width.
        val screenWidth = dm.widthPixels

        // Calculate item width and height based on the number of columns
        itemWidth = (screenWidth - horizontalMargins) / columnCount
        // Example: type 2 in portrait at density 2 and 1080 px wide gives gaps of 8 px times 4 =
        // 32 and a width of (1080 - 32) / 3 = 349 by integer division. The height is then 349 /
        // 0.96666, truncated to 361.
        itemHeight = (itemWidth / 0.96666).toInt()


        /*For Binding*/
        val binding = ContentItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(itemWidth, itemHeight, binding)
    }
}
