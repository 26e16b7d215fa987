/*
 * Fetches the details of one library resource with an authorised JSON POST and reports the outcome
 * through a ResourceDetailListener. The request runs in a coroutine on Dispatchers.IO, so the
 * caller returns at once and every callback runs on a background thread. An HTTP 200 response is
 * parsed into a ResourceDetail and handed back along with the caller's own resources object. Any
 * other status, and any exception, is reported as a text message to onError.
 */
package com.evrorex.maglibrary

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evrorex.maglibrary.models.UserContentModel
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ApiService {

    /**
     * One CIO client is created with the object and reused for every request.
     */
    private val client = HttpClient(CIO)

    fun getResourceDetail(
        token: String,
        libraryId: String,
        resId: String,
        listener: ResourceDetailListener,
        resources: UserContentModel.Resources
    ) {
        // Listeners must switch to the main thread themselves before touching views.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val gson = Gson()
                // For libraryId "12" and resId "34" the body is {"libid":"12","resid":"34"}.
                val requestBody = JsonObject().apply {
                    addProperty("libid", libraryId)
                    addProperty("resid", resId)
                }.toString()

                val response: HttpResponse = client.request {
                    url(app.config.Backend.url("https://library.example/services/v8/getResDetail"))
                    headers {
                        // The token is sent exactly as given, with no scheme prefix added here.
                        append(HttpHeaders.Authorization, token)
                    }
                    setBody(TextContent(requestBody, ContentType.Application.Json))
                    method = HttpMethod.Post
                }

                // Only exactly 200 counts as success, so a 201 or 204 goes to onError.
                if (response.status == HttpStatusCode.OK) {
                    val responseBody = response.bodyAsText()
                    val result = gson.fromJson(responseBody, ResourceDetail::class.java)
                    listener.onResourceLoaded(result,resources)
                } else {
                    listener.onError("Request failed: ${response.status}")
                }

            } catch (e: Exception) {
                // Exceptions thrown inside onResourceLoaded are also caught here, so onError can
                // follow a delivered result.
                listener.onError("Exception: ${e.message}")
            }
        }
    }
}
