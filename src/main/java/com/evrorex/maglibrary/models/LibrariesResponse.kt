/*
 * Gson model of one page of library search results, with its hits plus the nbHits, page, nbPages
 * and hitsPerPage counts.
 */
package com.evrorex.maglibrary.models

import com.google.gson.annotations.SerializedName

data class LibrariesResponse(
    @SerializedName("hits")
    val hits: List<LibraryNew>,
    @SerializedName("nbHits")
    val nbHits: Int,
    @SerializedName("page")
    val page: Int,
    @SerializedName("nbPages")
    val nbPages: Int,
    @SerializedName("hitsPerPage")
    val hitsPerPage: Int
)
