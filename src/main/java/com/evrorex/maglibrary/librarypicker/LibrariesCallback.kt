/*
 * Adapts a Retrofit callback for the library list into two plain lambdas. A response with a body
 * yields its hits, or an empty list; every other outcome yields a localized error message.
 */
package com.evrorex.maglibrary.librarypicker

import com.evrorex.maglibrary.R
import com.evrorex.maglibrary.models.LibrariesResponse
import com.evrorex.maglibrary.models.LibraryNew
import com.evrorex.maglibrary.utils.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibrariesCallback(
    private val onSuccess: (List<LibraryNew>) -> Unit,
    private val onError: (String) -> Unit,
    private val activity: LibraryPickerActivity,
) : Callback<LibrariesResponse> {
    override fun onFailure(
        call: Call<LibrariesResponse>,
        t: Throwable,
    ) {
        // A transport failure picks its message by connectivity, so an offline device gets the
        // internet-check text instead of the generic one.
        if (AppUtils.isNetworkConnected(activity)) {
            onError(activity.getString(R.string.something_went_wrong))
        } else {
            onError(activity.getString(R.string.check_your_internet))
        }
    }

    override fun onResponse(
        call: Call<LibrariesResponse>,
        response: Response<LibrariesResponse>,
    ) {
        // Only a null body is an error here; the HTTP status code is not checked.
        if (response.body() != null) {
            val libraries = response.body()?.hits

            onSuccess(libraries ?: listOf())
        } else {
            onError(activity.getString(R.string.something_went_wrong))
        }
    }
}
