/*
 * Builds the outer list of a library screen with at most two rows. When resourceList has entries,
 * position 0 is a horizontal strip driven by one shared ContentsAdapter and position 1 is a
 * magazine grid. When resourceList is empty, the grid is the only row and sits at position 0. Each
 * created grid holder gets its own MagazineAdapter, and every one of them keeps the same
 * magazineList reference. Data changes go through the add and clear methods, which mutate the
 * constructor lists in place and then notify this adapter.
 */
package app.adapters

import android.app.Activity
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.maglibrary.ItemSpacingDecoration
import com.evrorex.maglibrary.R
import com.evrorex.maglibrary.models.MagData
import com.evrorex.maglibrary.models.UserContentModel
import com.evrorex.maglibrary.utils.AppPreferences

class LibraryContentsAdapter(listener: ContentsAdapter.Listener, private var activity: Activity, private val resourceList: ArrayList<UserContentModel.Resources>, private val magazineList: ArrayList<MagData>, libName:String,libId:String,screenType:String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once in init and handed to every ContentsViewHolder, so all strip rows share one
     * adapter and one list.
     */
    private var resourcesAdapter : ContentsAdapter
    private val libName=libName
    private val libId = libId
    private val screenType = screenType

    init {
        resourcesAdapter = ContentsAdapter(listener,activity,resourceList)
    }


    /**
     * Rounds to the nearest pixel, so 10 dp at density 2.625 gives 26.25, which becomes 26.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = activity!!.resources.displayMetrics
        return Math.round(dp.toFloat() * displayMetrics.density)
    }

    /**
     * The grid's MagazineAdapter holds this same list, and the full notify rebinds the row, which
     * reattaches that adapter.
     */
    fun addMagazines(addMagazineList: MutableList<MagData>) {
        magazineList.addAll(addMagazineList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (resourceList.isEmpty()) 1 else 2
    }

    /**
     * Type 1, the resource strip, can occur only at position 0. Every other position is type 2,
     * the magazine grid, and that includes position 0 when there are no resources.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position==0 && !resourceList.isEmpty()) 1 else 2

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder = holder
        if (holder.itemViewType == 1) {
            holder = holder as ContentsViewHolder
            // On every bind this replaces the default-orientation manager set in the holder's init
            // with a horizontal one. The title is empty when the preference is unset.
            val horizontalLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            holder.recyclerView.layoutManager = horizontalLayoutManager
            holder.title.text = AppPreferences.getInstance(activity).getString("myContentsName","")
            holder.recyclerView.adapter = holder.resourcesAdapter

        } else {
            holder = holder as LibraryViewHolder
            holder.recyclerView.adapter = holder.magazineAdapter
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (type == 1) {
            holder = ContentsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mycontents_recycler_view, parent, false), resourcesAdapter)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.library_list_recycler_view, parent, false)
            val gridLayoutManager: GridLayoutManager
            val magazineAdapter: MagazineAdapter

            // Column counts depend on screenType. "1" gives 2 columns with 10 dp spacing, "2"
            // gives 3 columns in portrait or 4 in landscape with 10 dp, "3" gives 4 or 6 with 15
            // dp, and any other value gives 2 columns with no decoration. The decoration is added
            // only here, once per created view, so rebinding never adds another.
            if (screenType.equals("1", ignoreCase = true)) {
                v.findViewById<RecyclerView>(R.id.child_recycler_view_two).addItemDecoration(ItemSpacingDecoration(2, dpToPx(10), true, 0))
                gridLayoutManager = GridLayoutManager(activity, 2)

            } else if (screenType.equals("2", ignoreCase = true)) {
                v.findViewById<RecyclerView>(R.id.child_recycler_view_two).addItemDecoration(ItemSpacingDecoration(2, dpToPx(10), true, 0))
                gridLayoutManager = GridLayoutManager(activity, if (activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4)
            } else if (screenType.equals("3", ignoreCase = true)) {
                v.findViewById<RecyclerView>(R.id.child_recycler_view_two).addItemDecoration(ItemSpacingDecoration(2, dpToPx(15), true, 0))
                gridLayoutManager = GridLayoutManager(activity, if (activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 4 else 6)
            } else {
                gridLayoutManager = GridLayoutManager(activity, 2)
            }
            magazineAdapter = MagazineAdapter(magazineList, activity, libName, libId)

            holder = LibraryViewHolder(v, gridLayoutManager, magazineAdapter)
        }
        return holder
    }

    class LibraryViewHolder(itemView: View, gridLayoutManager: GridLayoutManager, magazineAdapter: MagazineAdapter) : RecyclerView.ViewHolder(itemView) {

        internal val magazineAdapter = magazineAdapter
        internal val recyclerView: RecyclerView

        init {
            this.recyclerView = itemView.findViewById(R.id.child_recycler_view_two)
            this.recyclerView.layoutManager = gridLayoutManager
            this.recyclerView.adapter = magazineAdapter

        }
    }

    public fun clearMagazines() {
        magazineList.clear()
        notifyDataSetChanged()
    }

    /**
     * After the clear, the item count drops to 1, so the strip row goes away and the grid moves to
     * position 0.
     */
    public fun clearResources() {
        resourceList.clear()
        notifyDataSetChanged()
    }

    class ContentsViewHolder(itemView: View, resourcesAdapter: ContentsAdapter) : RecyclerView.ViewHolder(itemView) {


        val resourcesAdapter = resourcesAdapter
        val recyclerView = itemView.findViewById(R.id.child_recycler_view_one) as RecyclerView
        val title = itemView.findViewById(R.id.title) as TextView

        init {
            val horizontalLayoutManager = LinearLayoutManager(itemView.context)
            this.recyclerView.layoutManager = horizontalLayoutManager
            this.recyclerView.adapter = resourcesAdapter

        }
    }

    /**
     * Entries already present, judged by equals, are skipped, and so is a repeat within pdflist
     * once its first copy has been added. Both adapters are notified only if something was added,
     * and the first addition raises the item count from 1 to 2.
     */
    public fun addResources(pdflist: ArrayList<UserContentModel.Resources>) {
        var isUpdated = false
        for (resource in pdflist) {
            if (!resourceList.contains(resource)) {
                resourceList.add(resource)
                isUpdated = true
            }
        }
        if (isUpdated) {
            resourcesAdapter.notifyDataSetChanged()
            this.notifyDataSetChanged()
        }
    }

    companion object


}
