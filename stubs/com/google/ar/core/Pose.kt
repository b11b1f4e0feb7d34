// Stand-in for the AR SDK's Pose (the SDK and its device are served by no registry reached here):
// a translation and a rotation quaternion (x, y, z, w), made by the example or test.
package com.google.ar.core

class Pose(private val translation: FloatArray, private val rotation: FloatArray) {
  fun ty() = translation[1]

  /** Writes the column-major 4x4 matrix of this rotation and translation. */
  fun toMatrix(dest: FloatArray, offset: Int) {
    val (x, y, z, w) = rotation
    val (tx, ty, tz) = translation
    floatArrayOf(
      1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0f,
      2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0f,
      2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0f,
      tx, ty, tz, 1f,
    ).copyInto(dest, offset)
  }
}
