/*
 * Gson model of one library. libid and libname are declared non-null and are passed on selection,
 * while the nullable address parts are shown only when non-empty.
 */
package com.evrorex.maglibrary.models

import com.google.gson.annotations.SerializedName

data class LibraryNew(
    @SerializedName("libid")
    val libid: String,
    @SerializedName("libname")
    val libname: String,
    @SerializedName("doorno")
    val doorno: String?,
    @SerializedName("location")
    val location: String?,
    @SerializedName("province")
    val province: String?,
    @SerializedName("zip")
    val zip: String?,
    @SerializedName("sid")
    val sid: String?,
    @SerializedName("country")
    val country: String?
)
