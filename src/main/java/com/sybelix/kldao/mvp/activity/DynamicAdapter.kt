/*
 * Binds each post in the activity feed. A row shows the author's avatar, name, time, text, like
 * count and like icon, a follow label, and either a video player or a nested grid of pictures.
 * Clicks are handed to the host ActivityDetailsAct: its presenter handles likes, reports and
 * follow changes, and its openActivity opens the profile and photo screens. Sharing opens
 * SharePopup with the post's share_url and a 150×150 bitmap cached on the host.
 */
package com.sybelix.kldao.mvp.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZVideoPlayerStandard

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.dialog.JuBaoPopup
import com.sybelix.kldao.dialog.SharePopup
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager

class DynamicAdapter(var act: ActivityDetailsAct, layoutId: Int, datas: MutableList<DynamicList>) :
        BaseQuickAdapter<DynamicList, BaseViewHolder>(layoutId, datas) {

    override fun convert(helper: BaseViewHolder, item: DynamicList) {
        Glide.with(act.activity).load(item.headimgurl).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.dynamicPic))
        helper.setText(R.id.tv_dynamic_name, item.member_name)
        helper.setText(R.id.tv_dynamic_time, item.create_at)
        helper.setText(R.id.tv_dynamic_msg, item.content)
        helper.setText(R.id.tv_give, item.like_num.toString())

        var igGive = helper.getView<ImageView>(R.id.ig_give)
        // A like_status of 0 shows the plain upvote icon, and any other value shows the
        // highlighted one. The follow label below follows the same rule for follow_status.
        if (item.like_status == 0) {
            igGive.setImageResource(R.mipmap.icon_upvote)
        } else {
            igGive.setImageResource(R.mipmap.icon_upvote_on)
        }
        if (item.follow_status == 0) {
            helper.setText(R.id.tv_follow, "+ 关注")
        } else {
            helper.setText(R.id.tv_follow, "已关注")
        }
        helper.getView<RelativeLayout>(R.id.rl_dump).setOnClickListener {
            val team_member_id: Int = item.member_id
            val bundle = Bundle()
            // The author's member_id is sent as a String under the key team_member_id.
            bundle.putString("team_member_id", team_member_id.toString())
            act.openActivity(UserInformationAct::class.java, bundle)
        }
        helper.getView<RelativeLayout>(R.id.rl_setting).setOnClickListener {
            var momentID = item.moment_id
            // When the report popup is dismissed, the presenter's cancelJubao runs with the post's
            // moment_id. The label the popup passes back is not read.
            JuBaoPopup(act.activity).show(object : IPopupDismiss {
                override fun onDismiss(label: Int) {

                    act.presenter.cancelJubao(momentID)
                }
            })
        }
        helper.getView<LinearLayout>(R.id.ll_give).setOnClickListener {
            // The presenter gets the item together with the live icon and count views, so it can
            // update this row in place.
            act.presenter.activityLike(item, igGive, helper.getView(R.id.tv_give))

        }

        // Both media views are hidden on every bind because row views are reused. Without this
        // step, a reused row could keep showing the previous post's video or pictures.
        helper.getView<RecyclerView>(R.id.rl_dynamic_pic).visibility = View.GONE
        helper.getView<JZVideoPlayerStandard>(R.id.mJC).visibility = View.GONE

        var muliti = item.multi
        // If multi is null or empty, the post shows no media. If type_id is 1, the post plays its
        // first URL as a video; any other type shows all URLs as pictures.
        if (muliti != null && muliti.size > 0) {
            if (item.type_id == 1) {
                var mJC = helper.getView<JZVideoPlayerStandard>(R.id.mJC)
                mJC.visibility = View.VISIBLE
                // The first URL with a processing query appended is loaded as the player's
                // thumbnail.
                Glide.with(act.activity).load(muliti[0] + "?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto").into(mJC.thumbImageView)
                mJC.setUp(muliti[0], 0, "")
            } else {

                var rlDynamicPic = helper.getView<RecyclerView>(R.id.rl_dynamic_pic)
                rlDynamicPic.visibility = View.VISIBLE
                var layout: Int
                // Worked example: 3 or more pictures use a 3-column grid with item_pic, while 1 or
                // 2 pictures use a 2-column grid with item_pic1.
                if (muliti.size > 2) {
                    RecyManager.setGridBase(act.activity, rlDynamicPic, 3)
                    layout = R.layout.item_pic
                } else {
                    RecyManager.setGridBase(act.activity, rlDynamicPic, 2)
                    layout = R.layout.item_pic1
                }
                RecyManager.setItemDecoration(rlDynamicPic, 5, 0, 5, 0)
                // A new inner adapter is built on every bind. It is attached to the grid first and
                // then filled with multi.
                val dynamicPicAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(layout, arrayListOf()) {
                    override fun convert(helper2: BaseViewHolder, s: String) {
                        Glide.with(act.activity).load(s + "?x-oss-process=image/resize,w_300").error(R.mipmap.head).into(helper2.getView<ImageView>(R.id.rivCoverPic))
                        helper2.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                            // clicked picture first, then the others
                            var photoArr = arrayListOf<String>()
                            photoArr.add(s)
                            // Worked example: for multi [a, b, c], tapping b opens [b, a, c].
                            // Entries equal to the tapped URL are skipped, so [a, b, b] with b
                            // tapped gives [b, a].
                            for (i in 0 until muliti.size) {
                                if (muliti[i] != s)
                                    photoArr.add(muliti[i])
                            }
                            var bundle = Bundle()
                            bundle.putStringArrayList("path", photoArr)
                            act.openActivity(PhotoAct::class.java, bundle)
                        }
                    }
                }
                rlDynamicPic.adapter = dynamicPicAdapter

                dynamicPicAdapter.setNewData(muliti)
            }
        }
        // Compares the author with the stored member_id, which defaults to "0". toInt() throws if
        // the stored value is not numeric. For the user's own posts the follow button is hidden.
        if (item.member_id == SharedUtil.get().getString("member_id", "0").toInt()) {
            helper.getView<TextView>(R.id.tv_follow).visibility = View.GONE
        } else {
            helper.getView<TextView>(R.id.tv_follow).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_follow).setOnClickListener {
                // Only a follow_status of exactly 1 cancels the follow; any other value follows.
                // The item is passed so the presenter can update its state.
                if (item.follow_status == 1) {
                    act.presenter.cancelFollow(item.member_id.toString(), item)
                } else {
                    act.presenter.follow(item.member_id.toString(), item)
                }
            }
        }
        helper.getView<LinearLayout>(R.id.ll_share).setOnClickListener {
            // The post's content is used as both the share title and the description.
            val wxTitle = item.content
            val wxContex = item.content
            val wxUrl = item.share_url
            SharePopup(act.activity, object : SharePopup.IShare {
                override fun onShare(type: Int) {
                    if (type == 0) {      //微信
                        // The logo bitmap is created on the first share and stored on the host for
                        // later shares. Each share scales it to 150×150. Type 0 and type 1 differ
                        // only in the last argument given to shareWeb.
                        if (act.wxBitmap == null) {
                            act.wxBitmap = (act.resources.getDrawable(R.mipmap.logo) as BitmapDrawable).bitmap
                        }
                        val bitmap = Bitmap.createScaledBitmap(act.wxBitmap!!, 150, 150, true)
                        SharedUtil.get().shareWeb(act.activity, wxUrl, wxTitle, wxContex, bitmap!!, 0)
                    } else if (type == 1) {    //朋友圈
                        if (act.wxBitmap == null) {
                            act.wxBitmap = (act.resources.getDrawable(R.mipmap.logo) as BitmapDrawable).bitmap
                        }
                        val bitmap = Bitmap.createScaledBitmap(act.wxBitmap!!, 150, 150, true)
                        SharedUtil.get().shareWeb(act.activity, wxUrl, wxTitle, wxContex, bitmap!!, 1)
                    }
                }

            }).show()

        }
    }


}
