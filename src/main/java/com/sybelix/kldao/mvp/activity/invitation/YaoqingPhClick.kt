package com.sybelix.kldao.mvp.activity.invitation

import android.graphics.Bitmap
import android.view.View

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.dialog.SharePopup

/**
 * The "邀请" button of the invitation screen: sends the picked poster to a WeChat chat or the
 * timeline, or saves it to the gallery, through the presenter's picture helpers.
 */
class YaoqingPhClick(private var act: InvitationActivityAct) : View.OnClickListener {
    override fun onClick(v: View?) {
        val posters = act.teamInvite.data
        // The posters are composed on a worker thread after the first page arrives.
        if (posters.isEmpty()) {
            SmartToast.show("邀请海报生成中，请稍候")
            return
        }
        var index = (act.teamInvite as TeamInviteAdapter).selected
        if (index >= posters.size) index = 0
        act.sevaBitmap = posters[index]
        SharePopup(act.activity, object : SharePopup.IShare {
            override fun onShare(type: Int) {
                // Sharing recycles the bitmap it is given, so it gets a copy and the list keeps
                // its poster.
                val copy = act.sevaBitmap.copy(Bitmap.Config.ARGB_8888, false)
                when (type) {
                    0 -> act.presenter.frivBitmap(copy)
                    1 -> act.presenter.shrePicture(copy, 2)
                    2 -> act.presenter.sevaBitmap(copy)
                }
            }
        }).show()
    }

}
