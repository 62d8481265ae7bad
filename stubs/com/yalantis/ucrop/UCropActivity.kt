// Stand-in for the uCrop library (not served by any registry here): the screen that does the crop.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import java.io.File

/**
 * Crops the source image to the asked aspect ratio around its centre (the whole image when no
 * ratio is given), turned upright by its EXIF orientation, writes it as JPEG to the destination
 * and finishes with RESULT_OK and the destination in [UCrop.EXTRA_OUTPUT_URI].
 * If the source can't be read or the destination written, it finishes with RESULT_CANCELED.
 */
class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val destination = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        val aspectX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val aspectY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        val bitmap = if (source != null) decode(source) else null
        if (bitmap == null || destination == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val cropped = centreCrop(bitmap, aspectX, aspectY)
        val output = if (destination.scheme == "file") {
            File(destination.path!!).outputStream()
        } else {
            contentResolver.openOutputStream(destination)
        }
        val written = output?.use {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, it)
        } ?: false
        if (written) {
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    /** Decodes the image at most [MAX_SIDE] pixels on its longer side, upright. */
    private fun decode(uri: Uri): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, options)
        } ?: return null
        val orientation = contentResolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees == 0f) return bitmap
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun centreCrop(bitmap: Bitmap, aspectX: Float, aspectY: Float): Bitmap {
        if (aspectX <= 0f || aspectY <= 0f) return bitmap
        var width = bitmap.width
        var height = (width * aspectY / aspectX).toInt()
        if (height > bitmap.height) {
            height = bitmap.height
            width = (height * aspectX / aspectY).toInt()
        }
        width = width.coerceIn(1, bitmap.width)
        height = height.coerceIn(1, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    }

    companion object {
        private const val MAX_SIDE = 2048
    }
}
