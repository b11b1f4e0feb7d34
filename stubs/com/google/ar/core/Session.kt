// Stand-in for the AR SDK's ArCoreApk, Config and Session (the SDK and its device are served by no
// registry reached here). The device's part, its latest frame and the planes it tracks, is handed
// in by the example or test through Session.deviceUpdate.
package com.google.ar.core

import android.content.Context
import android.content.pm.PackageManager

class ArCoreApk private constructor() {
  enum class Availability { SUPPORTED_INSTALLED, SUPPORTED_NOT_INSTALLED }

  /** Answers whether the AR services package is installed on the context's package manager. */
  fun checkAvailability(context: Context): Availability = try {
    context.packageManager.getPackageInfo(SERVICES_PACKAGE, 0)
    Availability.SUPPORTED_INSTALLED
  } catch (e: PackageManager.NameNotFoundException) {
    Availability.SUPPORTED_NOT_INSTALLED
  }

  companion object {
    const val SERVICES_PACKAGE = "com.google.ar.core"
    private val instance = ArCoreApk()

    @JvmStatic
    fun getInstance() = instance
  }
}

class Config(session: Session) {
  enum class DepthMode { DISABLED, AUTOMATIC }

  var depthMode = DepthMode.DISABLED
    private set

  fun setDepthMode(mode: DepthMode) = apply { depthMode = mode }
}

/** Fails to start when the AR services are not installed, as the SDK does. */
class Session(context: Context) {
  private var config: Config? = null
  private var resumed = false

  init {
    // The SDK's constructor reports this case with UnavailableArcoreNotInstalledException, not the
    // IllegalStateException that check throws.
    check(ArCoreApk.getInstance().checkAvailability(context) == ArCoreApk.Availability.SUPPORTED_INSTALLED) {
      "AR services are not installed"
    }
  }

  fun configure(config: Config) {
    this.config = config
  }

  fun resume() {
    resumed = true
  }

  fun pause() {
    resumed = false
  }

  /** The device's latest frame, null before the first; fails while paused or without depth. */
  fun update(): Frame? {
    check(resumed) { "Session is paused" }
    check(config?.depthMode == Config.DepthMode.AUTOMATIC) { "Depth is not enabled" }
    return latestFrame
  }

  fun getAllTrackables(type: Class<Plane>): Collection<Plane> = trackedPlanes.toList()

  companion object {
    private var latestFrame: Frame? = null
    private var trackedPlanes = listOf<Plane>()

    /** The device's part: its latest frame and the planes it tracks. */
    @JvmStatic
    fun deviceUpdate(frame: Frame?, planes: Collection<Plane>) {
      latestFrame = frame
      trackedPlanes = planes.toList()
    }
  }
}
