// Stand-in for the app framework's view base class and view event dispatch (its module host is a
// host program, not rebuilt).
package expo.modules.kotlin.views

import android.content.Context
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext
import kotlin.reflect.KProperty

open class ExpoView(context: Context, val appContext: AppContext) : LinearLayout(context)

/** `val onStatus by EventDispatcher<T>()` sends an event named after the property to the host. */
class EventDispatcher<T> {
  operator fun getValue(view: ExpoView, property: KProperty<*>): (T) -> Unit =
    { payload -> view.appContext.onViewEvent(property.name, payload) }
}
