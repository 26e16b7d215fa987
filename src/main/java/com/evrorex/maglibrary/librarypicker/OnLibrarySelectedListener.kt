/*
 * Receives the id and name of the library the user tapped.
 */
package com.evrorex.maglibrary.librarypicker

interface OnLibrarySelectedListener {
    fun onLibrarySelected(libid: String, libname: String)
}
