// Stand-ins for the AR SDK's data types (the SDK and its device are served by no registry reached
// here): only the members the code calls, made by the example or test (the device's part).
package com.google.ar.core

import android.media.Image
import java.nio.ByteBuffer

class CameraIntrinsics(val focalLength: FloatArray, val principalPoint: FloatArray, val imageDimensions: IntArray)

class Camera(val pose: Pose, val textureIntrinsics: CameraIntrinsics)

enum class TrackingState { TRACKING, PAUSED }

class Plane(
  val trackingState: TrackingState,
  val type: Type,
  val subsumedBy: Plane?,
  val extentX: Float,
  val extentZ: Float,
  val centerPose: Pose,
) {
  enum class Type { HORIZONTAL_UPWARD_FACING, VERTICAL }
}

/** A frame: its camera, a 16-bit depth image and a YUV_420_888 camera picture. */
class Frame(val camera: Camera, private val depthImage: Image, private val cameraImage: Image) {
  /**
   * This returns the same image on every call and never throws, whereas the SDK's acquire methods
   * throw when no image is available yet.
   */
  fun acquireDepthImage16Bits() = depthImage

  fun acquireCameraImage() = cameraImage
}

/** An image the SDK hands out: planes of samples. */
class ArImage(private val format: Int, private val width: Int, private val height: Int, private vararg val planes: Image.Plane) : Image() {
  var closed = false
    private set

  override fun getFormat() = format
  override fun getWidth() = width
  override fun getHeight() = height
  override fun getTimestamp() = 0L
  override fun getTransform() = 0
  override fun getScalingMode() = 0
  override fun getPlanes() = arrayOf(*planes)
  override fun close() {
    closed = true
  }

  /** One plane of samples; strides in bytes. */
  class Samples(private val buffer: ByteBuffer, private val rowStride: Int, private val pixelStride: Int) : Image.Plane() {
    override fun getRowStride() = rowStride
    override fun getPixelStride() = pixelStride
    override fun getBuffer() = buffer
  }
}
