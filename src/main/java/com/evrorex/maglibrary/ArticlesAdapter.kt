/*
 * Feeds a ViewPager2 with one ArticleWebViewLayout page per article and keeps a position-to-layout
 * map so the host can drive the page it is showing. setArticles fills the lists,
 * onCreateViewHolder inflates the page, and bind configures it and records it in layouts under its
 * position. The other methods look layouts up by position to pause or play speech, read the font
 * value, pass swipe state or trigger rendering. currentPosition and currentLayout are shared state
 * set by setCurrentPosition and activateLayout and then read by getCurrentFontSize and
 * setLayoutFlag. Fetched GetArticle data is cached separately by position through putArticle and
 * getArticle.
 */
package com.evrorex.maglibrary

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evrorex.maglibrary.models.Articles
import com.evrorex.maglibrary.models.GetArticle
import com.evrorex.maglibrary.models.UserDetails

class ArticlesAdapter(
    private val context: Context,
    manager: FragmentManager?,
    private val viewpager: ViewPager2,
    private val pagerMode: Int,
    private val currencySymbol: String,
    private val isLocked: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * articles keeps the list as given, while items mirrors it as Any and drives getItemCount and
     * binding.
     */
    private val articles: ArrayList<Articles> = arrayListOf()
    private val items: ArrayList<Any> = arrayListOf()

    /**
     * Keyed by pager position; getArticle returns null for a position that was never stored.
     */
    private val articleCache = SparseArray<GetArticle>()
    /**
     * Holds only views that are currently bound, because bind removes a recycled view's old key
     * before adding its new one.
     */
    private val layouts = SparseArray<ArticleWebViewLayout>()
    private val pendingLayouts = SparseArray<ArticleWebViewLayout>()

    private var userDetails: UserDetails? = null
    private var fontSize = 0
    private var currentLayout: ArticleWebViewLayout? = null
    /**
     * Defaults to 0 until setCurrentPosition runs, so setLayoutFlag and getCurrentFontSize act on
     * page 0 before then.
     */
    private var currentPosition = 0

    private val firstTypeCode = 25
    private val secondTypeCode = 24
    private val thirdTypeCode = 28

    private var screenType: String = ""
    private var magazineName: String = ""

    private val requestOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .placeholder(ContextCompat.getColor(context, R.color.place_holder_grey))
        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

    init {

        screenType = context.getString(R.string.screen_type)
    }

    override fun getItemCount(): Int = items.size
    /**
     * Pauses speech on the page at position and does nothing if no view is bound there.
     */
    fun refreshLayout(position: Int) {
        val layout = layouts.get(position)

        layout?.pauseSpeech()
    }
    /**
     * Starts audio on the page at position; if that page is not bound, the request is dropped.
     */
    fun updateLayout(text:String,voice:String,position:Int,articleName: String) {
        var layout = layouts.get(position)

        layout?.playAudio(text,voice,articleName)
    }


    fun putArticle(article: GetArticle, position: Int) {
        articleCache.put(position, article)
    }

    fun getArticle(position: Int): GetArticle? = articleCache.get(position)

    /**
     * Requires a layout bound at currentPosition, otherwise the !! throws NullPointerException; it
     * also refreshes currentLayout as a side effect.
     */
    fun getCurrentFontSize() : Int{
        currentLayout = layouts.get(currentPosition)
        return currentLayout!!.getCurrentFontVal()
    }


    fun getItems(): List<Any> = items

    fun getLayoutAt(position: Int) = layouts.get(position)


    /**
     * The cast holds because items is filled only from Articles in setArticles.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val article = items[position] as Articles
        (holder as ArticleViewHolder).bind(article)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is a single view type, so every page inflates the same layout.
        val articleView = LayoutInflater.from(context).inflate(R.layout.article_dummy_list, parent, false)
        return ArticleViewHolder(articleView)
    }

    private inner class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val articleLayout: ArticleWebViewLayout = itemView.findViewById(R.id.articleWebViewLayout)

        fun bind(article: Articles) {
            val page = adapterPosition
            var titleArg =""
            var titleThumb =""
            // With 5 items, position 4 is last: it gets setLastItem(true) and an empty title and
            // thumb, while positions 0 to 3 use the article's title and thumb.
            if(adapterPosition+1 == items.size){
                titleArg ="lastArticle"
            }
            else{
                titleArg = article.title

                titleThumb = article.thumb
            }

            if(items.size-1 == adapterPosition){
                articleLayout.setLastItem(true)
            }
            // The view id is set to the page position, so the id changes whenever the view is
            // rebound.
            articleLayout.id = page
            articleLayout.setMagazineName(getMagazineName())
            if(adapterPosition == items.size-1){

                // The hosting context must implement ArticleWebViewLayout.ReaderCallback, or this
                // cast throws ClassCastException.
                articleLayout.setData(context, article, page, viewpager, "", isLocked,titleThumb,context as ArticleWebViewLayout.ReaderCallback)

            }
            else{
                articleLayout.setData(context, article, page, viewpager, titleArg, isLocked,titleThumb,context as ArticleWebViewLayout.ReaderCallback)
            }

            // If a view bound at page 0 is rebound at page 3, the entry for 0 is removed and 3 is
            // added, so no two keys point to one view.
            val oldIndex = layouts.indexOfValue(articleLayout)
            if (oldIndex >= 0) layouts.removeAt(oldIndex)
            layouts.put(page, articleLayout)
        }
    }



    fun getArticles(): ArrayList<Articles> = articles
   fun getMagazineName() : String = magazineName

   /**
    * Makes the page at index current and renders it; an unbound index leaves currentLayout null
    * and does nothing else.
    */
   fun activateLayout(index:Int){
        currentLayout = layouts.get(index)
       if(currentLayout != null){
            currentLayout!!.applyAccessAndRender()
       }
    }

    /**
     * Both lists are cleared and refilled, so later changes to value do not alter the adapter's
     * lists.
     */
    fun setArticles(value: java.util.ArrayList<Articles>) {
        articles.clear()
        articles.addAll(value)
        items.clear()
        items.addAll(articles)
    }

    fun setMagazineName(value: String) {
        magazineName = value
    }

    fun setUserDetails(value: UserDetails?) {
        userDetails = value
    }

    fun onPageSelected(position: Int) {
    }

    fun setFontSize(value: Int) {
        fontSize = value
    }

    /**
     * Passes the swipe flag to the page at currentPosition, so setCurrentPosition should run
     * first; it is skipped if that page is not bound.
     */
    fun setLayoutFlag(flag: Boolean) {
        currentLayout = layouts.get(currentPosition)
        currentLayout?.onSwipe(flag)
    }
    fun notifyPositionChanged(position: Int){

    }

    /**
     * Records the new current position and looks up its layout; currentItem is forwarded to
     * notifyPositionChanged only when a layout is bound at that position.
     */
    fun setCurrentPosition(
        flag: String?,
        currentItem: Int,
        currentPosition: Int,
        appFlag: Int
    ) {

        currentLayout = layouts.get(currentPosition)
        this.currentPosition = currentPosition
        if (currentLayout != null) {
            notifyPositionChanged(currentItem)
        }
    }

}
