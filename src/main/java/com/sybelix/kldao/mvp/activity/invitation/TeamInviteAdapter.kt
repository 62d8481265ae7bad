package com.sybelix.kldao.mvp.activity.invitation

import android.graphics.Bitmap
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R

/**
 * The composed invitation posters (picture + QR code + avatar + nickname), side by side. A tap picks
 * the poster that YaoqingPhClick shares or saves; the picked one is drawn fully opaque.
 */
class TeamInviteAdapter(private var act: InvitationActivityAct, layoutId: Int, datas: MutableList<Bitmap>) :
        BaseQuickAdapter<Bitmap, BaseViewHolder>(layoutId, datas) {

    // Index of the picked poster; the first one until the user taps another.
    var selected = 0

    override fun convert(helper: BaseViewHolder, item: Bitmap) {
        val ivPic = helper.getView<ImageView>(R.id.iv_pic)
        ivPic.setImageBitmap(item)
        ivPic.alpha = if (helper.adapterPosition == selected) 1f else 0.5f
        ivPic.setOnClickListener {
            selected = helper.adapterPosition
            act.sevaBitmap = item
            notifyDataSetChanged()
        }
    }

}
