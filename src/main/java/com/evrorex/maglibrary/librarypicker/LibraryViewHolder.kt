/*
 * Shows one library as its name plus an address built from whichever address parts are present,
 * and reports taps to the listener with the bound library's libid and libname.
 */
package com.evrorex.maglibrary.librarypicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemLibraryBinding
import com.evrorex.maglibrary.models.LibraryNew

class LibraryViewHolder(private val binding: ItemLibraryBinding, private val listener: OnLibrarySelectedListener) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set by bind and null before the first bind, in which case a tap reports nothing.
     */
    private var library: LibraryNew? = null

    init {
        binding.layoutItem.setOnClickListener {
            onClick(it)
        }
    }

    private fun onClick(view: View?) {
        library?.let { lib ->
            listener.onLibrarySelected(lib.libid, lib.libname)
        }
    }

    fun bind(lib: LibraryNew) {
        library = lib
        binding.textName.text = lib.libname
        val builder = StringBuilder()
        if (!lib.doorno.isNullOrEmpty()) {
            builder.append(lib.doorno)
            builder.append(", ")
        }
        if (!lib.location.isNullOrEmpty()) {
            builder.append(lib.location)
            builder.append(", ")
        }
        if (!lib.province.isNullOrEmpty()){
            builder.append(lib.province)
            builder.append(" ")
        }
        if (!lib.zip.isNullOrEmpty()){
            builder.append(lib.zip)
        }
        // The break is added only when something comes before it, so a library with only a country
        // shows that country on a single line.
        if (builder.isNotEmpty()) {
            builder.append("\n")
        }
        if (!lib.country.isNullOrEmpty()){
            builder.append(lib.country)
        }
        // Hides the address row when every part is null or empty.
        binding.textAddress.visibility = if (builder.isNotEmpty()) View.VISIBLE else View.GONE
        if (builder.isNotEmpty()){
            binding.textAddress.text = builder
        }
    }
}
