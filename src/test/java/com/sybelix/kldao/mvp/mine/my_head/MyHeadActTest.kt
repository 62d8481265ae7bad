/*
 * Tests the avatar flow. The menu starts a camera capture into a file whose name the activity
 * keeps. The test writes a photo to that file and delivers the camera result by hand. It then
 * waits until the uploaded file's URL is both saved on the server and cached in the in-memory
 * profile.
 */
package com.sybelix.kldao.mvp.mine.my_head

import android.view.View
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.app.MyConstant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MyHeadActTest : AppTest() {

    @Test
    fun aPhotoFromTheCameraIsUploadedAndSavedAsTheAvatar() {
        signInWithProfile()
        val act = launch(MyHeadAct::class.java).get()
        // The click is needed before the result because it sets the temporary image name the
        // camera result is read from.
        act.findViewById<View>(R.id.ivMenu).performClick()
        // the camera writes its picture to the file named before it was started
        photoFile(act.temporaryImgName)
        act.result(MyConstant.RESULT_CAMERA_IMAGE)
        // The new avatar URL must point into the test server's "files/" area, which shows the
        // upload happened before the profile was saved.
        waitFor("avatar saved") { member(1).get("headimgurl").asString.startsWith(server.baseUrl + "files/") }
        val url = member(1).get("headimgurl").asString
        assertEquals(url, MyConstant.myInfo.member.headimgurl)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "修改成功" }
    }
}
