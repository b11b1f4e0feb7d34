// Stand-in for the app framework's Promise (its module host is a host program, not rebuilt).
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
