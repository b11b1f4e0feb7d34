/*
 * Checks NetworkHeaders and the default NetworkStack. The first test shows that header names are
 * stored lower-cased, that add keeps repeats while set replaces them, that setAll copies its list,
 * and that toBuilder edits a copy. The stack tests show that a cached response passes through
 * unchanged and that a network answer is returned as it is. The one exception is a 304 arriving
 * while a cached response exists: the two are then merged into a 200 that carries the cached body.
 */
package network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import request.Options

class NetworkTest {
  private val request = NetworkRequest("https://example.test/graphql")
  private val body = NetworkResponseBody("cached".toByteArray())
  /**
   * The cache entry carries both an ETag and an Age header, so the merge test can show which
   * headers survive.
   */
  private val cached = NetworkResponse(200, 1, 2, NetworkHeaders.Builder().add("ETag", "a").add("Age", "9").build(), body)

  @Test
  fun headersKeepLowerCaseNamesRepeatsAndCopies() {
    val values = mutableListOf("x", "y")
    val headers = NetworkHeaders.Builder()
      .add("Accept", "a").add("ACCEPT", "b")
      .set("Host", "one").set("host", "two")
      .setAll("Via", values)
      .build()
    // This is appended after build, so the equality check below proves setAll took a copy of the
    // list.
    values += "z"
    assertEquals(mapOf("accept" to listOf("a", "b"), "host" to listOf("two"), "via" to listOf("x", "y")), headers.asMap())
    assertEquals("a", headers.getHeader("aCcEpT"))
    assertNull(headers.getHeader("Missing"))

    val edited = headers.toBuilder().add("accept", "c").set("host", "three").build()
    assertEquals(listOf("a", "b"), headers.asMap()["accept"])
    assertEquals(listOf("a", "b", "c"), edited.asMap()["accept"])
    assertEquals("two", headers.getHeader("host"))
  }

  @Test
  fun defaultStackReadsTheCacheAndWritesTheNetworkAnswer() = runBlocking {
    val stack = NetworkStack.defaultStack
    assertSame(cached, stack.performCachedRequest(cached, request, Options()).response)

    val fresh = NetworkResponse(200, 5, 6, NetworkHeaders.Builder().add("ETag", "b").build())
    assertSame(fresh, stack.performRequest(cached, request, fresh, Options()).response)

    val notModified = NetworkResponse(304, 5, 6)
    // With no cached response a 304 is returned as it is rather than merged.
    assertSame(notModified, stack.performRequest(null, request, notModified, Options()).response)
  }

  @Test
  fun notModifiedKeepsTheCachedBodyUnderTheNetworksHeadersAndTimes() = runBlocking {
    val network = NetworkResponse(304, 5, 6, NetworkHeaders.Builder().add("etag", "b").add("Date", "today").build())
    val merged = NetworkStack.defaultStack.performRequest(cached, request, network, Options()).response!!
    assertEquals(200, merged.code)
    assertSame(body, merged.body)
    assertEquals(5L to 6L, merged.requestMillis to merged.responseMillis)
    // The network's etag "b" replaces the cached "a", the cached-only age "9" is kept, and the new
    // date is added under a lower-cased name.
    assertEquals(mapOf("etag" to listOf("b"), "age" to listOf("9"), "date" to listOf("today")), merged.headers.asMap())
    // The merge leaves the cached response's own headers untouched.
    assertEquals(listOf("a"), cached.headers.asMap()["etag"])
  }
}
