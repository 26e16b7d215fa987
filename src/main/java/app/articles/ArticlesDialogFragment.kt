/*
 * Dialog listing the articles of the current page. newInstance packs the page's articles, the full
 * article list, the page thumbnails and the magazine and edition names into arguments, and
 * onViewCreated copies them into fields and shows only the current page's articles. Selecting one
 * opens ArticleActivity with the full list positioned at that article and then dismisses the
 * dialog, while the close button logs an event and dismisses.
 */
package app.articles

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.EzreadPlusListDialogBinding
import com.evrorex.maglibrary.ArticleActivity
import com.evrorex.maglibrary.R
import com.evrorex.maglibrary.models.Articles
import com.evrorex.maglibrary.utils.AppUtils
import pdf.pages.PageItem
import java.io.Serializable

class ArticlesDialogFragment : DialogFragment(), ArticleClickListener {

    private lateinit var binding: EzreadPlusListDialogBinding

    /**
     * Rows shown in the dialog; the articles list below is what gets sent to ArticleActivity.
     */
    private val currentPageArticles = ArrayList<Articles>()
    private val articles = ArrayList<Articles>()
    private val thumbs  = ArrayList<PageItem>()

    private var magazineName: String? = ""
    private var editionName: String? = ""

    /**
     * Sends an analytics event describing the close tap before dismissing.
     */
    private fun closeButtonClicked(view: View?) {
        val map: HashMap<String, Any> = HashMap()
        map["OS"] = "Android"
        map["Action"] = "Close click"
        map["Page"] = "MRP ezread+ popup"
        map["Type"] = "ezread+"
        AppUtils.trackEvent(activity, map)
        dismiss()
    }

    override fun onArticleSelected(selectedArticle: Articles, position: Int) {
        logStoryClick()
        val intent = Intent(context, ArticleActivity::class.java)
        intent.putExtra("articlemodel", articles)

        // The tapped row's position refers to currentPageArticles, so the article is looked up by
        // artid in the full list, and position 0 is sent when no match is found.
        var positionedFound = 0

        for (i in articles.indices) {
            if (articles[i].artid == selectedArticle.artid) {
                positionedFound = i
                break
            }
        }

        intent.putExtra("position", positionedFound)
        intent.putExtra("from", "articles")
        intent.putExtra("pagemodel", thumbs)
        intent.putExtra("magazineName", magazineName)
        intent.putExtra("editionName", editionName)
        // Launched with request code 250, and the dialog dismisses right after starting it.
        startActivityForResult(intent, 250)
        if (activity != null) {
            activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
        dismiss()

    }

    override fun onArticleAction(selectedArticle: Articles, position: Int) {

    }

    private fun logStoryClick() {
        val map: HashMap<String, Any> = HashMap()
        map["OS"] = "Android"
        map["Action"] = "Story click"
        map["Page"] = "MRP ezread+ popup"
        map["Type"] = "ezread+"
        AppUtils.trackEvent(activity, map)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = EzreadPlusListDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Width fills the screen and height wraps the list, and touches outside the dialog do not
        // dismiss it.
        dialog?.let {
            with(it.window!!) {
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }

            it.setCanceledOnTouchOutside(false)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each list is appended to, and a missing key or null value leaves that field at its
        // default.
        arguments?.let {

            if (it.containsKey("currentPageArticles")) {
                currentPageArticles.addAll(it.getParcelableArrayList<Articles>("currentPageArticles") ?: emptyList())
            }

            if (it.containsKey("articles")) {
                articles.addAll(it.getParcelableArrayList<Articles>("articles") ?: emptyList())
            }

            if (it.containsKey("pagemodel")) {
                // The safe cast yields null, so nothing is added, when the stored value is not a
                // List.
                val page = it.getSerializable("pagemodel") as? List<PageItem>
                thumbs.addAll(page ?: emptyList())
            }

            if (it.containsKey("magazineName")) {
                magazineName = it.getString("magazineName")
            }

            if (it.containsKey("editionName")) {
                editionName = it.getString("editionName")
            }

        }

        // The adapter gets currentPageArticles and this fragment as its listener, so row taps
        // arrive at onArticleSelected.
        val adapter = ArticleListAdapter(currentPageArticles, this)
        binding.articleList.adapter = adapter

        val layoutManager = LinearLayoutManager(activity)
        binding.articleList.layoutManager = layoutManager

        val decoration = DividerItemDecoration(binding.articleList.context, layoutManager.orientation)
        binding.articleList.addItemDecoration(decoration)

        binding.close.setOnClickListener { view -> closeButtonClicked(view) }

    }

    /**
     * Applies the RoundedCornersDialog style to this dialog.
     */
    override fun getTheme(): Int {
        return R.style.RoundedCornersDialog
    }

    companion object {
        @JvmStatic
        fun newInstance(
            currentPageArticles: ArrayList<Articles>,
            articles: ArrayList<Articles>,
            magazineName: String?,
            editionName: String?,
            thumbs: List<PageItem>
        ): ArticlesDialogFragment {
            val fragment = ArticlesDialogFragment()
            val bundle = Bundle()

            bundle.putParcelableArrayList("articles", articles)
            bundle.putParcelableArrayList("currentPageArticles", currentPageArticles)
            // The cast throws if thumbs is not Serializable; an ArrayList satisfies it.
            bundle.putSerializable("pagemodel", thumbs as Serializable)
            bundle.putString("magazineName", magazineName)
            bundle.putString("editionName", editionName)

            fragment.arguments = bundle
            return fragment
        }
    }

}
