/*
 * Shows a full-screen splash screen that opens MainAct after 1000 ms and finishes itself. Back
 * needs two presses within 2500 ms to exit the app through AppManager.AppExit and exitProcess.
 */
package com.sybelix.kldao.mvp.about_login

import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.tools.AppManager

import kotlin.system.exitProcess

/**
 * @说明: 主界面欢迎界面
 */
class WelcomeAct : BaseActivity() {
    var time: Long = 0

    override fun initViewId(): Int {
        val flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, flag)
        return R.layout.act_login_welcome
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)

        // The no-argument Handler posts to the looper of the thread running init.
        Handler().postDelayed({
            openActivity(MainAct::class.java)
            finish()
        }, 1000)
    }

    override fun onBackPressed() {
        // Because time starts at 0, the first press only records the time. For example, a press at
        // 10000 ms followed by one at 11500 ms (gap 1500) exits, while a second press at 13000 ms
        // (gap 3000) just records the time again.
        if (System.currentTimeMillis() - time > 2500) {
            time = System.currentTimeMillis()
        } else {
            AppManager.get().AppExit()
            exitProcess(0)
        }
    }
}
