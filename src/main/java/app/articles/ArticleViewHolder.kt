/*
 * Fills a richer article card with a page label, thumbnail, title, subtitle, read time and
 * optional magazine and issue text. Taps on the card report a selection and taps on the thumbnail
 * report an action, each with the adapter position at tap time. The thumbnail comes from the
 * shared page list when the article's page number indexes into it, and from the article cover
 * otherwise.
 */
package app.articles

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ArticleItemBinding
import com.bumptech.glide.Glide
import com.evrorex.maglibrary.R
import com.evrorex.maglibrary.models.Articles
import com.evrorex.maglibrary.utils.AppUtils
import pdf.pages.PageItem

class ArticleViewHolder(
    private val binding: ArticleItemBinding,
    private val listener: ArticleClickListener,
    private val showMeta: Boolean,
    private val thumbs: ArrayList<PageItem>,
) : RecyclerView.ViewHolder(binding.root) {

    private var article: Articles? = null

    init {
        binding.root.setOnClickListener { article?.let { listener.onArticleSelected(it, adapterPosition) } }
        binding.thumb.setOnClickListener { article?.let { listener.onArticleAction(it, adapterPosition) } }
    }

    fun bind(articles: Articles) {
        article = articles

        // A multi-page article shows a range ending at its last page, e.g. pgno 4 with totalPages
        // 3 gives p.4-6.
        if (articles.totalPages.toInt() == 1) {
            binding.pageText.setText("p." + articles.pgno)
        } else {
            binding.pageText.setText("p." + articles.pgno + "-" + (articles.pgno.toInt() + articles.totalPages.toInt() - 1))
        }

        var thumbNailURL: String?
        if (thumbs.size > 0 && thumbs.size >= articles.pgno.toInt()) {
            if (articles.pgno.toInt() > 0) {
                val page = thumbs[articles.pgno.toInt() - 1]
                thumbNailURL = page.thumbNailURL
                if (thumbNailURL.isNullOrEmpty()) {
                    thumbNailURL = articles.artCover
                }
            } else {
                thumbNailURL = articles.artCover
            }
        } else {
            thumbNailURL = articles.artCover
        }

        // Glide shows the thumb_image drawable while loading and when loading fails.
        Glide.with(binding.root.context)
            .load(thumbNailURL)
            .placeholder(R.drawable.thumb_image)
            .error(R.drawable.thumb_image)
            .into(binding.thumb)

        binding.textTitle.text = articles.title

        binding.textSubtitle.text = articles.short_desc
        binding.textSubtitle.visibility = if (articles.short_desc.isNullOrEmpty()) View.GONE else View.VISIBLE

        binding.textTime.text = AppUtils.formatReadTime(articles.time_read)

        binding.viewDateLine.visibility = View.VISIBLE
        binding.textDate.text = articles.issuename
        binding.textMagname.text = articles.magname

        if (articles.issuename.isNullOrEmpty()) {
            binding.viewDateLine.visibility = View.GONE
        }

        if (articles.magname.isNullOrEmpty() || articles.time_read.isNullOrEmpty()) {
            binding.viewNameLine.visibility = View.GONE
        }

        binding.textMagname.visibility = if (showMeta) View.VISIBLE else View.GONE
        binding.textDate.visibility = if (showMeta) View.VISIBLE else View.GONE
        binding.viewNameLine.visibility = if (showMeta) View.VISIBLE else View.GONE
        binding.viewDateLine.visibility = if (showMeta) View.VISIBLE else View.GONE
    }
}
