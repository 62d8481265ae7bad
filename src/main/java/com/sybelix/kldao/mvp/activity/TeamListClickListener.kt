package com.sybelix.kldao.mvp.activity

import android.os.Bundle
import android.view.View

import com.sybelix.kldao.bean.TeamList
import com.sybelix.kldao.mvp.activity.sign.SignUpiAct

/**
 * Click handler for a team row. isJoin is the row's is_join, taken when the row was bound.
 */
class TeamListClickListener(
        private var adapter: TeamListAdapter,
        private var isJoin: Int,
        private var item: TeamList
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Opens sign-up only when not yet joined; request code 1010 returns the result to the
        // screen.
        if (isJoin != 1) {       //非报名成员
            var bundle = Bundle()
            bundle.putInt("activity_id", adapter.getAct().activity_id)
            bundle.putInt("team_id", item.team_id)
            adapter.getAct().openActivityResout(SignUpiAct::class.java, 1010, bundle)
        }
    }

}
