/*
 * Bridges ARCore to JavaScript. One async call reports whether the device supports ARCore.
 * Activity lifecycle events pause and resume the session of the shared ArcoreDepthView instance.
 * The view's capture and measure calls hand their promise to the view.
 */
package expo.modules.arcoredepth

import com.google.ar.core.ArCoreApk

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ArcoreDepthModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("ArcoreDepth")

        AsyncFunction("checkAvailability") { promise: Promise ->
            val context = appContext.reactContext
            // With no React context the check cannot run, so the promise resolves with
            // "UNKNOWN_ERROR" rather than rejecting.
            if (context == null) {
                promise.resolve("UNKNOWN_ERROR")
                return@AsyncFunction
            }
            val availability = ArCoreApk.getInstance().checkAvailability(context)
            promise.resolve(availability.name)
        }

        // The safe call means nothing happens while no view instance exists.
        OnActivityEntersForeground { ->
            ArcoreDepthView.instance?.resumeSession()
        }

        OnActivityEntersBackground { ->
            ArcoreDepthView.instance?.pauseSession()
        }

        View(ArcoreDepthView::class) {
            Events("onStatus")

            AsyncFunction("capture") { view: ArcoreDepthView, promise: Promise ->
                view.requestCapture(promise)
            }

            AsyncFunction("measure") { view: ArcoreDepthView, options: Map<String, Any?>?, promise: Promise ->
                // Missing options are passed on as an empty map.
                view.requestMeasure(
                    options ?: emptyMap(),
                    promise,
                )
            }
        }
    }
}
