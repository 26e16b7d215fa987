package httpresponse

import app.date.GMTDate
import io.ktor.client.call.HttpClientCall
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.CoroutineScope

/**
 * A response received from the server: its call, status, headers, timing and body channel.
 */
abstract class HttpResponse : CoroutineScope {
    abstract val call: HttpClientCall

    abstract val status: HttpStatusCode

    abstract val version: HttpProtocolVersion

    abstract val requestTime: GMTDate

    abstract val responseTime: GMTDate

    abstract val headers: Headers

    abstract val content: ByteReadChannel
}
