package network

/**
 * The body of a [NetworkResponse].
 */
class NetworkResponseBody(val bytes: ByteArray)
