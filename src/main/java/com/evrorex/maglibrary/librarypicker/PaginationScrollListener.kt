/*
 * Asks for further pages as a LinearLayoutManager list reaches its end, while subclasses supply
 * the paging state and the fetch through isLastPage, isLoading and loadMore. It also reports to
 * scrollCallback whether the user is dragging: once with false at construction, then on every
 * scroll state change.
 */
package com.evrorex.maglibrary.librarypicker

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val scrollCallback: (isScrolling: Boolean) -> Unit
) : RecyclerView.OnScrollListener() {

    private var isTouchScrolling = false

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    protected abstract fun loadMore()

    init {
        scrollCallback(isTouchScrolling)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        isTouchScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING
        scrollCallback(isTouchScrolling)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount: Int = layoutManager.childCount
        val totalItemCount: Int = layoutManager.itemCount
        val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()

        // Request the next page once the end of the list is visible
        if (!isLastPage() && !isLoading() && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
            && firstVisibleItemPosition >= 0
        ) {
            // For example, 10 rows visible from position 40 give 40 + 10 >= 50 total and start a
            // load, while the isLoading check keeps later scroll events from requesting the same
            // page again.
            loadMore()
        }
    }
}
