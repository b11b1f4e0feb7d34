// Stand-in for the app framework's AppContext (its module host is a host program, not rebuilt).
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?) {
  /** The host's side: receives each view event by name with its payload. */
  var onViewEvent: (String, Any?) -> Unit = { _, _ -> }
}
