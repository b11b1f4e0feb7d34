package network

/**
 * Represents an HTTP response.
 *
 * [delegate] may hold an arbitrary object attached to the response.
 */
data class NetworkResponse(
  val code: Int = 200,
  val requestMillis: Long = 0L,
  val responseMillis: Long = 0L,
  val headers: NetworkHeaders = NetworkHeaders.empty,
  val body: NetworkResponseBody? = null,
  val delegate: Any? = null,
)
