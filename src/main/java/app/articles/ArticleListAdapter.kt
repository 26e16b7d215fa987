/*
 * Feeds a fixed article list into compact rows, inflating one ArticleItemViewHolder per created
 * view and handing each row its article and list position.
 */
package app.articles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ArticleRowBinding
import com.evrorex.maglibrary.models.Articles

class ArticleListAdapter(
    private val data: List<Articles>,
    private val listener: ArticleClickListener
) : RecyclerView.Adapter<ArticleItemViewHolder>() {

    override fun onBindViewHolder(holder: ArticleItemViewHolder, position: Int) {
        // The position is passed so the holder can treat row 0 differently.
        holder.bind(data[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleItemViewHolder {
        val binding = ArticleRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ArticleItemViewHolder(binding, listener)
    }

    override fun getItemCount(): Int = data.size

}
