/*
 * An Expo view that owns one AR session with depth turned on and answers measure and capture
 * requests from it. Attaching the view to a window makes it the current instance and resumes the
 * session, and detaching pauses it. Each request first pulls the session's latest frame through
 * latestFrame, which rejects the promise itself when there is no session or no frame. A measure
 * request then runs GardeRio over the 16-bit depth image and the largest floor plane; a capture
 * request converts the camera image to a Base64 JPEG. Session changes go out as onStatus events.
 */
package expo.modules.arcoredepth

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import ar.garderio.GardeRio
import ar.garderio.MeasurementException
import com.google.ar.core.Config
import com.google.ar.core.Frame
import com.google.ar.core.Plane
import com.google.ar.core.Session
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.views.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.io.ByteArrayOutputStream
import ranges.RangeUtil

class ArcoreDepthView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  private val onStatus by EventDispatcher<Map<String, Any?>>()
  private var session: Session? = null

  /**
   * instance is cleared on detach only while it still points at this view, so detaching an older
   * view does not drop a newer one.
   */
  companion object {
    /** The view in use: set while it is attached to a window. */
    var instance: ArcoreDepthView? = null
      private set
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    instance = this
    resumeSession()
  }

  override fun onDetachedFromWindow() {
    pauseSession()
    if (instance === this) instance = null
    super.onDetachedFromWindow()
  }

  /** Makes the session once, with depth on, and resumes it. */
  fun resumeSession() {
    try {
      // If creating or configuring the session throws, session stays null and an error event is
      // sent, so a later call tries again from scratch.
      val current = session ?: Session(context).also {
        it.configure(Config(it).setDepthMode(Config.DepthMode.AUTOMATIC))
        session = it
      }
      current.resume()
      onStatus(mapOf("status" to "resumed"))
    } catch (e: Exception) {
      onStatus(mapOf("status" to "error", "message" to e.message))
    }
  }

  fun pauseSession() {
    // Without a session this returns quietly and sends no event.
    val current = session ?: return
    current.pause()
    onStatus(mapOf("status" to "paused"))
  }

  fun requestMeasure(options: Map<String, Any?>, promise: Promise) {
    val frame = latestFrame(promise) ?: return
    // The image is closed in the finally block whether the measurement resolves or rejects;
    // exceptions other than MeasurementException still propagate after the close.
    val depthImage = frame.acquireDepthImage16Bits()
    try {
      val floor = GardeRio.INSTANCE.findLargestFloorPlane(session!!.getAllTrackables(Plane::class.java))
      // A null floor plane makes measureFoot reject with E_NO_FLOOR. Missing or non-numeric
      // options fall back to 10, 150 and 1500 mm, and only a Boolean true asks for the debug
      // image.
      val result = GardeRio.INSTANCE.measureFoot(
        depthImage,
        frame.camera,
        floor,
        intOption(options, "minHeightAboveFloorMm", 10),
        intOption(options, "maxHeightAboveFloorMm", 150),
        intOption(options, "maxDepthMm", 1500),
        options["includeDebugImage"] as? Boolean ?: false,
      )
      promise.resolve(result)
    } catch (e: MeasurementException) {
      promise.reject(e.code, e.message, e)
    } finally {
      depthImage.close()
    }
  }

  /** The camera picture as a Base64 JPEG. */
  fun requestCapture(promise: Promise) {
    val frame = latestFrame(promise) ?: return
    val image = frame.acquireCameraImage()
    try {
      val (yPlane, uPlane, vPlane) = image.planes
      val pixels = IntArray(image.width * image.height)
      // Each pixel uses its own Y sample and the U and V samples at half its row and column, so
      // each 2 x 2 block shares one chroma pair. For example, Y 120, U 100 and V 180 give u -28
      // and v 52, which become R 192, G 92 and B 70 after truncation.
      for (row in 0 until image.height) {
        for (col in 0 until image.width) {
          val y = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride).toInt() and 0xFF
          val u = (uPlane.buffer.get((row / 2) * uPlane.rowStride + (col / 2) * uPlane.pixelStride).toInt() and 0xFF) - 128
          val v = (vPlane.buffer.get((row / 2) * vPlane.rowStride + (col / 2) * vPlane.pixelStride).toInt() and 0xFF) - 128
          pixels[row * image.width + col] =
            Color.rgb(channel(y + 1.402 * v), channel(y - 0.344 * u - 0.714 * v), channel(y + 1.772 * u))
        }
      }
      val out = ByteArrayOutputStream()
      Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
        .compress(Bitmap.CompressFormat.JPEG, 90, out)
      promise.resolve(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
    } finally {
      image.close()
    }
  }

  /**
   * The value is truncated toward zero and then clamped into 0..255, so 300.2 becomes 255 and -3.7
   * becomes 0.
   */
  private fun channel(value: Double) = RangeUtil.clampInt(value.toInt(), 0, 255)

  /**
   * Any Number is accepted, so a Double 120.0 or a Long 60 reads as 120 or 60; a fractional Double
   * is truncated.
   */
  private fun intOption(options: Map<String, Any?>, key: String, default: Int) =
    (options[key] as? Number)?.toInt() ?: default

  /** The session's latest frame, or null after rejecting the promise. */
  private fun latestFrame(promise: Promise): Frame? {
    val current = session
    if (current == null) {
      promise.reject("E_NO_SESSION", "The AR session has not started.", null)
      return null
    }
    val frame = try {
      // An update that throws, as it does once the session is paused, becomes an E_NO_FRAME
      // rejection with its message; a null frame is rejected with the same code just below.
      current.update()
    } catch (e: Exception) {
      promise.reject("E_NO_FRAME", e.message, e)
      return null
    }
    if (frame == null) promise.reject("E_NO_FRAME", "No AR frame yet.", null)
    return frame
  }
}
