/*
 * Runs the AR depth module end to end on a device set up in code. It checks availability before
 * and after the AR services package is installed, then hands the session a depth frame of a box on
 * a floor. Next it attaches the module's view, calls measure and capture on it, and moves the app
 * to the background and back. The session resumes as soon as the view is attached, so the frame
 * and planes are set with Session.deviceUpdate before the view is created.
 */
import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import ar.garderio.Scene
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Frame
import com.google.ar.core.Session
import expo.modules.arcoredepth.ArcoreDepthModule
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArcoreDepthExample {
  @Test
  fun run() {
    val application = RuntimeEnvironment.getApplication()
    val appContext = AppContext(application)
    // Status events from the view (resumed, paused or error) are printed as they arrive.
    appContext.onViewEvent = { name, payload -> println("event $name: $payload") }
    val host = ModuleHost(ArcoreDepthModule(), appContext)
    println("checkAvailability: ${host.call("checkAvailability")}")

    // The device: AR services installed, a camera 0.5 m above the floor with a 260 x 100 x 70 mm box under it.
    shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = ArCoreApk.SERVICES_PACKAGE })
    println("checkAvailability with AR services: ${host.call("checkAvailability")}")
    val depth = Scene.depth(320, 240, floatArrayOf(0f, 0f, 0.26f, 0.10f, 0.07f))
    Session.deviceUpdate(Frame(Scene.camera(), depth, Scene.picture(64, 48, 160, 90, 170)), listOf(Scene.floor()))

    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val view = host.createView(activity)
    activity.setContentView(view)
    // Idling the main looper runs the attach, which creates and resumes the view's session.
    shadowOf(Looper.getMainLooper()).idle()

    // An Int and a Double are mixed here because the view accepts any Number and truncates it to
    // an Int.
    val options = mapOf("minHeightAboveFloorMm" to 20, "maxHeightAboveFloorMm" to 120.0, "includeDebugImage" to true)
    val withOptions = host.callView(view, "measure", options).value as Map<*, *>
    println("measure with options: ${withOptions - "debugPngBase64"}, debug PNG of ${withOptions["debugPngBase64"].toString().length} Base64 characters")
    println("measure without options: ${host.callView(view, "measure", null)}")
    println("capture: JPEG of ${(host.callView(view, "capture").value as String).length} Base64 characters")

    // While in the background the view's session is paused, so measure rejects with E_NO_FRAME
    // until enterForeground resumes it.
    host.enterBackground()
    println("measure in the background: ${host.callView(view, "measure", null)}")
    host.enterForeground()
    println("measure in the foreground: ${(host.callView(view, "measure", null).value as Map<*, *>)["lengthMm"]} mm long")
  }
}
