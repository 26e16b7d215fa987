/*
 * Receives ApiService.getResourceDetail's parsed result, or its error message.
 */
package com.evrorex.maglibrary

import com.evrorex.maglibrary.models.UserContentModel

interface ResourceDetailListener {
    fun onResourceLoaded(detail: ResourceDetail, resources: UserContentModel.Resources)
    fun onError(message: String)
}
