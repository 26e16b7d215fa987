/*
 * Adapter that turns a fixed article list into ArticleViewHolder cards, passing every holder the
 * same listener, meta flag and page-thumbnail list.
 */
package app.articles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ArticleItemBinding
import com.evrorex.maglibrary.models.Articles
import pdf.pages.PageItem

class ArticlesAdapter(
    private val data: List<Articles>,
    private val listener: ArticleClickListener,
    private val showMeta: Boolean,
    private val thumbs: ArrayList<PageItem>
) : RecyclerView.Adapter<ArticleViewHolder>() {

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        val binding = ArticleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // All holders share this one thumbs list, so its contents decide which thumbnail each card
        // can use.
        return ArticleViewHolder(binding, listener, showMeta, thumbs)
    }

    override fun getItemCount(): Int = data.size
}
