/*
 * Callback contract that article rows use to report taps to their host.
 */
package app.articles

import com.evrorex.maglibrary.models.Articles

interface ArticleClickListener {
    fun onArticleSelected(selectedArticle: Articles, position: Int)
    fun onArticleAction(selectedArticle: Articles, position: Int)
}
