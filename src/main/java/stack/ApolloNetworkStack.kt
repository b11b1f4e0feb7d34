/*
 * Implements both steps of the network stack: a cached read returns the stored response unchanged,
 * and a write chooses which response to keep after a network answer.
 */
package stack

import network.NetworkRequest
import network.NetworkResponse
import network.NetworkStack
import request.Options

/**
 * The default [NetworkStack].
 */
class ApolloNetworkStack : NetworkStack {
  /**
   * A 304 answer with a cached response gives the cached response, its body kept, under the
   * network's headers and times; any other answer gives the network response.
   */
  override suspend fun performRequest(
    cacheResponse: NetworkResponse?,
    request: NetworkRequest,
    networkResponse: NetworkResponse,
    options: Options,
  ): NetworkStack.WriteResult {
    // A 304 that arrives without a cached copy is also returned unchanged.
    if (networkResponse.code != 304 || cacheResponse == null) {
      return NetworkStack.WriteResult(networkResponse)
    }
    val headers = cacheResponse.headers.toBuilder()
    // For each header name the network sent, setAll writes the network's values into the cached
    // headers. A cached 200 plus a 304 timed 300 to 310 therefore keeps code 200 and the cached
    // body, takes times 300 and 310, and gains the 304's Date header.
    networkResponse.headers.asMap().forEach { (name, values) -> headers.setAll(name, values) }
    return NetworkStack.WriteResult(
      cacheResponse.copy(
        requestMillis = networkResponse.requestMillis,
        responseMillis = networkResponse.responseMillis,
        headers = headers.build(),
      ),
    )
  }

  override suspend fun performCachedRequest(
    cacheResponse: NetworkResponse,
    request: NetworkRequest,
    options: Options,
  ): NetworkStack.ReadResult = NetworkStack.ReadResult(cacheResponse)
}
