/*
 * Walks one request through the default network stack. It covers a header builder given two
 * spellings of one name plus a set call, a read from a cached response, a write after a 200 answer
 * and a write after a 304 answer. Printing the 304 result shows which of its code, times, headers
 * and body came from the cached response and which came from the network.
 */
import kotlinx.coroutines.runBlocking
import network.NetworkHeaders
import network.NetworkRequest
import network.NetworkResponse
import network.NetworkResponseBody
import network.NetworkStack
import org.junit.Test
import request.Options

class NetworkExample {
  @Test
  fun run() = runBlocking {
    val headers = NetworkHeaders.Builder().add("Accept", "application/json").add("accept", "text/plain").set("ETag", "v1").build()
    println("headers: ${headers.asMap()}, getHeader(\"ACCEPT\") = ${headers.getHeader("ACCEPT")}")

    val request = NetworkRequest("https://example.test/graphql", "POST", headers)
    val cached = NetworkResponse(200, 100, 120, headers, NetworkResponseBody("{\"cached\":true}".toByteArray()))
    val stack = NetworkStack.defaultStack
    println("cached read: ${stack.performCachedRequest(cached, request, Options())}")

    val ok = NetworkResponse(200, 200, 230, NetworkHeaders.Builder().add("ETag", "v2").build(), NetworkResponseBody("{}".toByteArray()))
    println("200 write: ${stack.performRequest(cached, request, ok, Options()).response?.headers}")

    // The 304 answer carries no body, so any body in the merged result came from the cached
    // response.
    val notModified = NetworkResponse(304, 300, 310, NetworkHeaders.Builder().add("Date", "Wed, 16 Dec 2026").build())
    val merged = stack.performRequest(cached, request, notModified, Options()).response!!
    println("304 write: code ${merged.code}, times ${merged.requestMillis}..${merged.responseMillis}, " +
      "headers ${merged.headers.asMap()}, body ${merged.body?.bytes?.decodeToString()}")
  }
}
