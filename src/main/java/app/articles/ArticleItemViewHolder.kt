/*
 * Binds one article to a compact list row and forwards taps on the whole row to the listener as a
 * selection.
 */
package app.articles

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ArticleRowBinding
import com.evrorex.maglibrary.models.Articles
import com.evrorex.maglibrary.utils.AppUtils

class ArticleItemViewHolder(
    private val binding: ArticleRowBinding,
    private val listener: ArticleClickListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set by bind and null before the first bind, so a tap that arrives earlier reports nothing.
     */
    private var article: Articles? = null

    init {
        binding.root.setOnClickListener {
            article?.let { listener.onArticleSelected(it, adapterPosition) }
        }
    }

    fun bind(articles: Articles, position: Int) {
        article = articles

        // Row 0 hides its top view, so only rows after the first show it.
        binding.topView.visibility = if (position != 0) View.VISIBLE else View.GONE
        binding.textTitle.text = articles.title
        binding.textSubtitle.text = articles.short_desc
        binding.textTime.text = AppUtils.formatReadTime(articles.time_read)

        binding.pageText.text = "p.${articles.pgno}"

        binding.textSubtitle.visibility = if (articles.short_desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

}
