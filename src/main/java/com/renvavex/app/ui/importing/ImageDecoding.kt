/*
 * Decodes a content Uri image in two passes: first only its dimensions, then its pixels
 * downsampled by a power of two so the longest side fits maxDimension. Each pass reopens the Uri
 * through the decode helper, and any exception is logged and yields null.
 */
package com.renvavex.app.ui.importing

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

private const val TAG = "CourseImport"

fun decodeSampledBitmap(context: Context, uri: Uri, maxDimension: Int = 1600): Bitmap? {
    return try {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.decode(uri, bounds)
        // A non-positive size means the header could not be read, so the full decode is skipped.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.w(TAG, "decode bounds failed for $uri")
            return null
        }

        // Double the sample size until the longest side fits within maxDimension
        var sampleSize = 1
        // For example, a 4000x3000 image with a limit of 1600 is checked at 4000, then 2000, then
        // 1000, which fits, so sampleSize ends at 4.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > maxDimension) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        resolver.decode(uri, options)
    } catch (error: Exception) {
        Log.w(TAG, "decode failed for $uri", error)
        null
    }
}

private fun ContentResolver.decode(
    uri: Uri,
    options: BitmapFactory.Options
): Bitmap? {
    // Uses a file descriptor when one is returned, and falls back to a stream otherwise.
    val descriptor = openFileDescriptor(uri, "r")
    if (descriptor != null) {
        return descriptor.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options) }
    }
    return openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
}
