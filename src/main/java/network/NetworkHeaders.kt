package network

/**
 * Represents headers sent when executing a HTTP operation.
 */
data class NetworkHeaders private constructor(private val data: Map<String, List<String>>) {
  /**
   * Returns all headers keyed by lowercase name.
   */
  fun asMap(): Map<String, List<String>> = data

  /**
   * Returns first header by [name] or `null`.
   */
  fun getHeader(name: String): String? = data[name.lowercase()]?.firstOrNull()

  /**
   * Converts [NetworkHeaders] to [Builder].
   */
  fun toBuilder(): Builder = Builder(this)

  companion object {
    /**
     * An empty instance of [NetworkHeaders].
     */
    @JvmField
    val empty = Builder().build()
  }

  /**
   * Builds the [NetworkHeaders] with generated headers.
   */
  class Builder() {
    private val headers: MutableMap<String, MutableList<String>> = mutableMapOf()

    constructor(headers: NetworkHeaders) : this() {
      // Each value list is copied, so builder edits never change the source headers.
      headers.data.mapValues { it.value.toMutableList() }.let { this.headers.putAll(it) }
    }

    /**
     * Adds header with given [name] and [value].
     */
    fun add(name: String, value: String) = apply {
      // Names are lowercased on every write so getHeader finds them regardless of case; repeated
      // names keep every value in insertion order.
      val existing = headers.getOrPut(name.lowercase(), { mutableListOf() })
      existing.add(value)
    }

    /**
     * Builds the [NetworkHeaders].
     */
    fun build(): NetworkHeaders = NetworkHeaders(headers.toMap())

    /**
     * Sets header with given [name] and [value].
     */
    operator fun set(name: String, value: String) = apply {
      // Replaces any earlier values under this name instead of appending.
      headers.put(name.lowercase(), mutableListOf(value))
    }

    /**
     * Sets header with given [name] and [values].
     */
    fun setAll(name: String, values: List<String>) = apply {
      // Copies the caller's list. An empty list keeps the name, but getHeader returns null for it.
      headers.put(name.lowercase(), values.toMutableList())
    }
  }
}
