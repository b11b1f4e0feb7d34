package network

/**
 * Represents an HTTP request.
 */
data class NetworkRequest(
  val url: String,
  val method: String = "GET",
  val headers: NetworkHeaders = NetworkHeaders.empty,
)
