package com.sybelix.kldao.mvp.mine.my_head

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.mine.my_data.signInWithProfile
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

class MyHeadActTest : AppTest() {

    @Test
    fun aPhotoFromTheCameraIsUploadedAndSavedAsTheAvatar() {
        signInWithProfile()
        val act = launch(MyHeadAct::class.java).get()
        act.findViewById<View>(R.id.ivMenu).performClick()
        // the camera writes its picture to the file named before it was started
        val photo = File(FileManager.getFilePath(FileManager.getTemporaryFile(), act.temporaryImgName))
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(act, MyConstant.RESULT_CAMERA_IMAGE, Activity.RESULT_OK, null)
        waitFor("avatar saved") { server.rows("members").first { it.get("member_id").asInt == 1 }.get("headimgurl").asString.isNotEmpty() }
        val url = server.rows("members").first { it.get("member_id").asInt == 1 }.get("headimgurl").asString
        assertTrue(url, url.startsWith(server.baseUrl + "files/"))
        assertEquals(url, MyConstant.myInfo.member.headimgurl)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "修改成功" }
    }
}
