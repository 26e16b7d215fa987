/*
 * Shows magazine covers in a grid where every cover has the same pixel size. That size is computed
 * once in init from the display width, the screen_type string resource and the orientation. Each
 * holder applies the size to its image when it is created. Binding fills in the name, loads the
 * cover through ImageLoader, toggles the gold shadow and sets a click handler. The click handler
 * logs an event and then opens IssueActivityNew for a result.
 */
package app.adapters

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.maglibrary.IssueActivityNew
import com.evrorex.maglibrary.R
import com.evrorex.maglibrary.models.MagData
import com.evrorex.maglibrary.utils.AppUtils
import com.evrorex.maglibrary.utils.ImageLoader
import com.evrorex.maglibrary.views.MImageView2
import java.util.HashMap

/**
 * The adapter keeps the caller's list by reference, so the owner's in-place additions or clears
 * show up here after a notify.
 */
class MagazineAdapter(private val magazines: MutableList<MagData>, private val activity: Activity, private val libName: String, private val libId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val imageLoader = ImageLoader(activity)

    private val itemWidth: Int
    private val itemHeight: Int


    private fun openIssue(magdataObjectID: String) {

        var eventProperties: HashMap<String, String?> = HashMap()
        eventProperties.put("OS", "Android")
        eventProperties.put("Action", "Home - $libName - Magazine Click")
        eventProperties.put("Page", "Home Page - Single Library")


        AppUtils.logEvent(activity, eventProperties)



        val mIntent = Intent(activity, IssueActivityNew::class.java)
        mIntent.putExtra("magazine_id", magdataObjectID)
        mIntent.putExtra("libraryId", libId)
        // The result goes to the host activity's onActivityResult under request code 450.
        activity.startActivityForResult(mIntent, 450)
    }

    override fun getItemCount(): Int {
        return magazines.size
    }


    inner class MagazineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val title: TextView
        internal val image: MImageView2
        internal val card: CardView
        internal val goldShadow: ImageView

        init {
            title = itemView.findViewById(R.id.magazineName)
            image = itemView.findViewById(R.id.magazineImg)
            goldShadow = itemView.findViewById(R.id.imageView_Mag_Gold_Shadow)
            card = itemView.findViewById(R.id.cv)

            var fl=FrameLayout.LayoutParams(itemWidth, itemHeight)

            image.layoutParams=fl

        }


    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder = holder

        holder as MagazineViewHolder

        val magData = magazines[position]


        holder.title.text = magData.magName
        imageLoader.load("https://cdn.example/" + magData!!.imgPath, holder.image)
        // Only the exact string "1" shows the gold shadow. The else branch hides it so that a
        // recycled holder does not keep the previous item's shadow.
        if (magData!!.isGold == "1") {
            holder.goldShadow.visibility = View.VISIBLE
        } else {
            holder.goldShadow.visibility = View.GONE
        }

        // The listener is set on every bind so that a recycled card opens the issue it now shows.
        holder.card.setOnClickListener {
            openIssue(magData!!.objectID!!)
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        val layoutInflater = LayoutInflater.from(parent.context)
        val created = layoutInflater.inflate(R.layout.magazine_content_item, parent, false)
        holder = MagazineViewHolder(created)
        return holder
    }

    /**
     * Kotlin runs this block after imageLoader's initializer, and it sets itemWidth and itemHeight
     * before any holder exists.
     */
    init {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics )
        val screenType = activity.resources.getString(R.string.screen_type)

        // Gutter (dp) and column count depend on the screen type and orientation
        var s = 10
        val screen_4_column = if (activity.resources
                        .configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3
        else 4


        if (screenType.equals("1", ignoreCase = true)) {
            s = 10
        } else if (screenType.equals("2", ignoreCase = true)) {
            s = 10
        } else if (screenType.equals("3", ignoreCase = true)) {
            s = 15
        } else {
            s = 0
        }
        val gutter = dpToPx(s)

        val c = if (screenType.equals("1", ignoreCase = true))
            2
        else if (screenType.equals("2", ignoreCase = true))
            screen_4_column
        else if (screenType.equals("3", ignoreCase = true))
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 4 else 6
        else
            2

        // There are c + 1 gutters, one on each outer edge and one between each pair of columns.
        // For example, a 1080 px wide display at density 2.625 with screen type "2" in portrait
        // gives a gutter of 26 and c of 3. The width is then (1080 - 104) / 3 = 325, and the
        // height is 325 / 0.76666, truncated to 423.
        itemWidth =(metrics.widthPixels- (gutter * (c + 1))) / c
        // Cover aspect ratio (width / height)
        itemHeight = (itemWidth / 0.76666).toInt()
    }


    /**
     * This truncates rather than rounds, so 10 dp at density 2.625 gives 26.
     */
    private fun dpToPx(dp: Int): Int {
        val r = activity.resources
        return (dp * r.displayMetrics.density).toInt()
    }

    companion object


}
