package com.sybelix.kldao.mvp.activity

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.TeamList

/**
 * Team rows of the activity detail screen. The join button of a row hands its team to
 * TeamListClickListener, which reaches the screen through getAct().
 */
class TeamListAdapter(private val act: ActivityDetailsAct, layoutId: Int, datas: MutableList<TeamList>) :
        BaseQuickAdapter<TeamList, BaseViewHolder>(layoutId, datas) {

    fun getAct(): ActivityDetailsAct {
        return act
    }

    override fun convert(helper: BaseViewHolder, item: TeamList) {
        Glide.with(act.activity).load(item.logo).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.list_team_pic))
        helper.setText(R.id.tv_teamName, item.team_name)
        helper.setText(R.id.tv_teamNicName, "团长：" + item.monitor_name)
        helper.setText(R.id.tv_teamMsg, item.city_name)
        helper.setText(R.id.tv_teamJia, "家庭：" + item.sign_nums + "/" + item.member_limit)

        // is_join 1 means the user already belongs to this team; the listener reads the same value.
        val isJoin = item.is_join
        if (isJoin == 1) {
            helper.setText(R.id.tv_but, "已加入")
        } else {
            helper.setText(R.id.tv_but, "加入")
        }
        helper.getView<TextView>(R.id.tv_but).setOnClickListener(TeamListClickListener(this, isJoin, item))
    }

}
