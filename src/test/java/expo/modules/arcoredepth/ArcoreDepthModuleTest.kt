/*
 * Tests ArcoreDepthModule and its view through ModuleHost on a Robolectric activity. Every test
 * starts from the same device frame: an 8 x 6 picture, the box depth frame and one floor plane.
 * Each view event is recorded as its name and payload values. Views are attached and the main
 * looper is idled so the session is created and resumed before any call.
 */
package expo.modules.arcoredepth

import android.app.Activity
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import android.widget.FrameLayout
import ar.garderio.Scene
import com.google.ar.core.ArCoreApk
import com.google.ar.core.ArImage
import com.google.ar.core.Frame
import com.google.ar.core.Session
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArcoreDepthModuleTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val appContext = AppContext(activity)
  private val host = ModuleHost(ArcoreDepthModule(), appContext)
  private val events = mutableListOf<String>()
  private val depth = Scene.depth(320, 240, floatArrayOf(0f, 0f, 0.26f, 0.10f, 0.07f))

  init {
    appContext.onViewEvent = { name, payload -> events += "$name ${(payload as Map<*, *>).values}" }
    Session.deviceUpdate(Frame(Scene.camera(), depth, Scene.picture(8, 6, 120, 100, 180)), listOf(Scene.floor()))
  }

  private fun installArServices() =
    shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = ArCoreApk.SERVICES_PACKAGE })

  private fun attachedView() = (host.createView(activity) as ArcoreDepthView).also {
    activity.setContentView(it)
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun checkAvailabilityAnswersFromTheDeviceOrUnknownWithoutReactContext() {
    assertEquals("SUPPORTED_NOT_INSTALLED", host.call("checkAvailability").value)
    installArServices()
    assertEquals("SUPPORTED_INSTALLED", host.call("checkAvailability").value)
    // An AppContext built from null gives UNKNOWN_ERROR.
    assertEquals("UNKNOWN_ERROR", ModuleHost(ArcoreDepthModule(), AppContext(null)).call("checkAvailability").value)
  }

  @Test
  fun measureResolvesTheFootFromTheDepthFrame() {
    installArServices()
    val result = host.callView(attachedView(), "measure", null).value as Map<*, *>
    assertEquals(260.0, result["lengthMm"] as Double, 15.0)
    assertEquals(70.0, result["heightMm"] as Double, 2.0)
    // This confirms the view closed the depth image after measuring.
    assertTrue(depth.closed)
  }

  @Test
  fun measureReadsNumberOptionsAndRejectsWithTheMeasurementCode() {
    installArServices()
    val view = attachedView()
    // A Double here, and a Long below, are both accepted as number options.
    val debug = host.callView(view, "measure", mapOf("includeDebugImage" to true, "maxDepthMm" to 1200.0)).value as Map<*, *>
    assertTrue(debug["debugPngBase64"] is String)
    assertEquals("E_TOO_FEW_POINTS", host.callView(view, "measure", mapOf("maxHeightAboveFloorMm" to 60L)).code)
    // With no planes the view finds no floor and rejects with E_NO_FLOOR.
    Session.deviceUpdate(Frame(Scene.camera(), depth, Scene.picture(8, 6, 0, 0, 0)), emptyList())
    assertEquals("E_NO_FLOOR", host.callView(view, "measure", emptyMap<String, Any?>()).code)
  }

  @Test
  fun captureResolvesTheCameraPictureAsJpeg() {
    installArServices()
    val jpeg = Base64.decode(host.callView(attachedView(), "capture").value as String, Base64.DEFAULT)
    // Read low byte first, the first two bytes form the JPEG start-of-image marker.
    assertEquals(0xD8FF, (jpeg[0].toInt() and 0xFF) or (jpeg[1].toInt() and 0xFF shl 8))
    // A width of 8 matches the picture handed to deviceUpdate in init.
    assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)
  }

  @Test
  fun backgroundPausesAndForegroundResumesTheViewInUse() {
    installArServices()
    val view = attachedView()
    host.enterBackground()
    assertEquals("E_NO_FRAME", host.callView(view, "measure", null).code)
    host.enterForeground()
    assertTrue(host.callView(view, "measure", null).value is Map<*, *>)
    // Replacing the content detaches the view, which pauses it and clears the instance, so the
    // later enterForeground resumes nothing and adds no event.
    activity.setContentView(FrameLayout(activity))
    host.enterForeground()
    // Attach, background, foreground and detach give the four events in this order.
    assertEquals(listOf("onStatus [resumed]", "onStatus [paused]", "onStatus [resumed]", "onStatus [paused]"), events)
  }

  @Test
  fun aSessionThatCannotStartIsReportedAndRejects() {
    // There is no frame and there are no planes, and the AR services are not installed yet, so the
    // view's session cannot be created.
    Session.deviceUpdate(null, emptyList())
    val view = attachedView()
    assertEquals(listOf("onStatus [error, AR services are not installed]"), events)
    assertEquals("E_NO_SESSION", host.callView(view, "capture").code)
    installArServices()
    view.resumeSession()
    // Once the services are installed, resumeSession creates the session, but with no frame the
    // capture rejects with E_NO_FRAME.
    assertEquals("E_NO_FRAME", host.callView(view, "capture").code)
  }
}
