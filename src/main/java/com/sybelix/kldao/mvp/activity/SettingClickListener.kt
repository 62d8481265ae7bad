package com.sybelix.kldao.mvp.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View

import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.SharePopup
import com.sybelix.kldao.utils.tools.SharedUtil

/**
 * The top-right button of the activity detail screen: shares the activity page to WeChat with the
 * share url, title, text and logo that setData stored on the screen.
 */
class SettingClickListener(private var act: ActivityDetailsAct) : View.OnClickListener {
    override fun onClick(v: View?) {
        SharePopup(act.activity, object : SharePopup.IShare {
            override fun onShare(type: Int) {
                // 0 sends to a chat, 1 to the timeline; other choices share nothing.
                if (type == 0 || type == 1) {
                    // Until the share logo has loaded, the app logo stands in for it.
                    if (act.wxBitmap == null) {
                        act.wxBitmap = (act.resources.getDrawable(R.mipmap.logo) as BitmapDrawable).bitmap
                    }
                    val bitmap = Bitmap.createScaledBitmap(act.wxBitmap!!, 150, 150, true)
                    SharedUtil.get().shareWeb(act.activity, act.wxwebUrl, act.wxtTitle, act.wxContent, bitmap, type)
                }
            }
        }).show()
    }

}
