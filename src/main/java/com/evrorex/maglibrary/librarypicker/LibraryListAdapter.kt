/*
 * Backs a RecyclerView of libraries with an append-only list that grows page by page through
 * addItems and is emptied through clear. Each call sends the matching range notification, so rows
 * animate without a full rebind. Every row gets a LibraryViewHolder that shares this adapter's
 * single listener.
 */
package com.evrorex.maglibrary.librarypicker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemLibraryBinding
import com.evrorex.maglibrary.models.LibraryNew

class LibraryListAdapter(private val listener: OnLibrarySelectedListener) : RecyclerView.Adapter<LibraryViewHolder>() {
    private val items: MutableList<LibraryNew> = mutableListOf<LibraryNew>()

    fun addItems(data: List<LibraryNew>) {
        val start: Int = items.size
        items.addAll(data)
        // The range starts at the old size, so appending 3 items to 10 reports positions 10 to 12
        // as inserted.
        notifyItemRangeInserted(start, data.size)
    }

    fun clear() {
        val size: Int = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun isEmpty() = items.isEmpty()

    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {
        val binding = ItemLibraryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LibraryViewHolder(binding, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
