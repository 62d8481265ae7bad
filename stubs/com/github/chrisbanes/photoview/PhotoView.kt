// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by any registry here): an
// ImageView that zooms with two fingers (1x to 4x), pans while zoomed and fits again on a double tap.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val zoomMatrix = Matrix()
    private var zoom = 1f
    private var fittedScaleType: ScaleType? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zoom is capped at 4x in this stub, whereas PhotoView's default maximum scale is 3x.
            val target = (zoom * detector.scaleFactor).coerceIn(1f, 4f)
            val factor = target / zoom
            zoom = target
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyZoom()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (zoom <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyZoom()
            return true
        }

        // A double tap always goes back to the fitted image in this stub; PhotoView instead steps
        // the zoom up through its medium and maximum scales before returning to the minimum.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            resetZoom()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        super.onTouchEvent(event)
        return true
    }

    /**
     * Shows the image fitted to the view as FIT_CENTER would, then scaled and moved by the gestures.
     */
    private fun applyZoom() {
        val image = drawable ?: return
        if (zoom <= 1f) {
            resetZoom()
            return
        }
        if (fittedScaleType == null) fittedScaleType = scaleType
        val fit = Matrix()
        fit.setRectToRect(
            RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        fit.postConcat(zoomMatrix)
        scaleType = ScaleType.MATRIX
        imageMatrix = fit
    }

    private fun resetZoom() {
        zoom = 1f
        zoomMatrix.reset()
        fittedScaleType?.let { scaleType = it }
        fittedScaleType = null
    }
}
