/*
 * Gson model of a library detail reply, holding its isGuestLogin and sip values as strings.
 */
package com.evrorex.maglibrary.models

import com.google.gson.annotations.SerializedName

data class LibDetailResponse(
    @SerializedName("isGuestLogin")
    val isGuestLogin: String,
    @SerializedName("sip")
    val sip: String
) {
    override fun toString(): String {
        return "LibDetailResponse(isGuestLogin='$isGuestLogin', sip='$sip')"
    }
}
