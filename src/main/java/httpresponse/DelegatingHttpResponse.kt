/*
 * Presents an existing HTTP response with a replaced call and body channel, while version,
 * timings, status and headers are read from the origin on every access.
 */
package httpresponse

import app.date.GMTDate
import io.ktor.client.call.HttpClientCall
import httpresponse.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

class DelegatingHttpResponse(
    override val call: HttpClientCall,
    override val content: ByteReadChannel,
    private val origin: HttpResponse
) : HttpResponse() {
    /**
     * The coroutine context is taken from the origin once, at construction, rather than on each
     * read.
     */
    override val coroutineContext: CoroutineContext = origin.coroutineContext

    override val version: HttpProtocolVersion
        get() = origin.version

    override val requestTime: GMTDate
        get() = origin.requestTime

    override val responseTime: GMTDate
        get() = origin.responseTime

    override val status: HttpStatusCode
        get() = origin.status

    override val headers: Headers
        get() = origin.headers
}
