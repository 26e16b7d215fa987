/*
 * Gson model of a library card validation reply: status and message, the uid and uuid, a jwtoken,
 * the libid, an enddate, and the fname, lname, agerate, email and mobile values, all declared as
 * non-null strings.
 */
package com.evrorex.maglibrary.models

import com.google.gson.annotations.SerializedName

data class ValidateLibCardResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("jwtoken")
    val jwtoken: String,
    @SerializedName("libid")
    val libid: String,
    @SerializedName("enddate")
    val enddate: String,
    @SerializedName("fname")
    val fname: String,
    @SerializedName("lname")
    val lname: String,
    @SerializedName("agerate")
    val agerate: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("mobile")
    val mobile: String
)
