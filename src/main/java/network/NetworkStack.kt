package network

import request.Options
import stack.ApolloNetworkStack

/**
 * Combines cached and network responses into [ReadResult]s and [WriteResult]s.
 */
interface NetworkStack {

  companion object {
    /**
     * Default [NetworkStack] instance.
     */
    @JvmField
    val defaultStack: NetworkStack = ApolloNetworkStack()
  }

  /**
   * Produces a [WriteResult] from an optional cached response and a network response.
   */
  suspend fun performRequest(
    cacheResponse: NetworkResponse?,
    request: NetworkRequest,
    networkResponse: NetworkResponse,
    options: Options,
  ): WriteResult

  /**
   * Produces a [ReadResult] from a cached response.
   */
  suspend fun performCachedRequest(
    cacheResponse: NetworkResponse,
    request: NetworkRequest,
    options: Options,
  ): ReadResult

  class ReadResult(response: NetworkResponse) {
    // Only a response can be set; the request is always null.
    val request: NetworkRequest? = null
    val response: NetworkResponse? = response

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // The request is always null, so this comparison depends only on the response.
      return other is ReadResult && request == other.request && response == other.response
    }

    override fun hashCode(): Int {
      // With a null request this reduces to the response's hash, for example 0 * 31 + h = h.
      return (request?.hashCode() ?: 0) * 31 + (response?.hashCode() ?: 0)
    }

    override fun toString(): String {
      return "ReadResult(request=$request, response=$response)"
    }
  }

  class WriteResult {
    val response: NetworkResponse?

    constructor(response: NetworkResponse) {
      this.response = response
    }

    /**
     * Only the empty instance uses this constructor, so a null response appears only in
     * WriteResult.empty.
     */
    private constructor() {
      response = null
    }

    companion object {
      /**
       * A [WriteResult] without a response.
       */
      @JvmField
      val empty = WriteResult()
    }

    /**
     * Equality uses only the response, so two empty results are equal and share hash 0.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is WriteResult && response == other.response
    }

    override fun hashCode(): Int {
      return response?.hashCode() ?: 0
    }

    override fun toString(): String {
      return "WriteResult(response=$response)"
    }
  }
}
