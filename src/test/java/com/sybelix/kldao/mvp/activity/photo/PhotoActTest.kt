/*
 * Tests the photo viewer. The URLs passed in the "path" extra become its adapter data, one
 * full-height page each. Opened without that extra, the viewer shows no pages.
 */
package com.sybelix.kldao.mvp.activity.photo

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PhotoActTest : AppTest() {

    @Test
    fun viewerPagesThroughThePhotosPassed() {
        val photos = arrayListOf("http://x/a.jpg", "http://x/b.jpg", "http://x/c.jpg")
        val viewer = launch(PhotoAct::class.java, Bundle().apply { putStringArrayList("path", photos) }).get()
        val pager = viewer.findViewById<RecyclerView>(R.id.rl_photos)
        assertEquals(photos, viewer.listAdaper.data)
        assertEquals(3, pager.adapter!!.itemCount)
        // The pager fills the screen below the title bar, and so does each photo.
        assertTrue(pager.height > viewer.window.decorView.height / 2)
        assertEquals(pager.height, pager.getChildAt(0).findViewById<View>(R.id.imagephoto).height)
        // A launch without the "path" extra gives an empty adapter.
        assertEquals(0, launch(PhotoAct::class.java).get().listAdaper.itemCount)
    }
}
