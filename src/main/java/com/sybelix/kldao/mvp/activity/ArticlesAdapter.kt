/*
 * Binds the rows of the activity details list. Each row shows two title texts and a cover image.
 * Clicking the cover opens a screen chosen by the row's adapter position. Positions 0, 1 and 2
 * each have a fixed local background image and a fixed destination screen; rows at any other
 * position show only their text, and clicking their cover does nothing. The host
 * ActivityDetailsAct supplies the Glide context, the activity_id and openActivity.
 */
package com.sybelix.kldao.mvp.activity

import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.DetailsMyData
import com.sybelix.kldao.mvp.activity.invitation.InvitationActivityAct
import com.sybelix.kldao.mvp.activity.shoppingmall.ShoppingMallAct
import com.sybelix.kldao.mvp.activity.teamranking.TeamRankingAct

class ArticlesAdapter(private val act: ActivityDetailsAct, layoutId: Int, datas: MutableList<DetailsMyData>) :
        BaseQuickAdapter<DetailsMyData, BaseViewHolder>(layoutId, datas) {


    override fun convert(helper: BaseViewHolder, item: DetailsMyData) {
        helper.setText(R.id.tv_detailsTitl1, item.title1.toString())
        helper.setText(R.id.tv_detailsTitl2, item.title2.toString())
        // The cover comes from the row's position, not from the item's data, so a row's picture
        // depends on where it sits in the list. If a cover fails to load, the head image is shown
        // instead.
        if (helper.adapterPosition == 0) {
            Glide.with(act.activity).load(R.mipmap.hd_yqhy_bg).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivCover))
        } else if (helper.adapterPosition == 1) {
            Glide.with(act.activity).load(R.mipmap.hd_qzph_bg).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivCover))
        } else if (helper.adapterPosition == 2) {
            Glide.with(act.activity).load(R.mipmap.hd_qzsc_bg).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivCover))
        }
        helper.getView<ImageView>(R.id.rivCover).setOnClickListener {
            // The position is read again when the click happens, so it reflects the row's current
            // place in the list. Positions 0 and 1 pass the host's activity_id in the bundle,
            // while position 2 opens the shopping mall with no extras.
            when (helper.adapterPosition) {
                0 -> {
                    val bundle = Bundle()
                    bundle.putInt("activity_id", act.activity_id)
                    act.openActivity(InvitationActivityAct::class.java, bundle)
                }
                1 -> {
                    val bundle = Bundle()
                    bundle.putInt("activity_id", act.activity_id)
                    act.openActivity(TeamRankingAct::class.java, bundle)

                }
                2 -> {
                    act.openActivity(ShoppingMallAct::class.java)
                }
            }

        }
    }


}
