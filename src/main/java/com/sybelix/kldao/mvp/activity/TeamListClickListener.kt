package com.sybelix.kldao.mvp.activity

import android.os.Bundle
import android.view.View

import com.sybelix.kldao.bean.TeamList
import com.sybelix.kldao.mvp.activity.sign.SignUpiAct

import kotlin.jvm.internal.Ref

/**
 * Click handler for a team row. isJoin is a shared IntRef, so its value is read at click time.
 */
class TeamListClickListener(
        private var adapter: TeamListAdapter,
        private var isJoin: Ref.IntRef,
        private var item: TeamList
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Opens sign-up only when not yet joined; request code 1010 returns the result to the
        // screen.
        if (isJoin.element != 1) {       //非报名成员
            var bundle = Bundle()
            bundle.putInt("activity_id", adapter.getAct().activity_id)
            bundle.putInt("team_id", item.team_id)
            adapter.getAct().openActivityResout(SignUpiAct::class.java, 1010, bundle)
        }
    }

}
