/*
 * Wraps this response so its body reads from the given channel, other fields unchanged.
 */
package httpresponse

import httpresponse.HttpResponse
import io.ktor.utils.io.ByteReadChannel

fun HttpResponse.withContent(content: ByteReadChannel): HttpResponse = DelegatingHttpResponse(call, content, this)
