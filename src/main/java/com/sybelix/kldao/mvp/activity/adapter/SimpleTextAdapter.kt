package com.sybelix.kldao.mvp.activity.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R

/**
 * One line per lucky-draw winner ("恭喜…抽中 …") under the wheel of the activity detail screens.
 */
class SimpleTextAdapter(private var act: Context, layoutId: Int, datas: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutId, datas) {

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The screen sets only the adapter on this list, so it gets its vertical layout here.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(act)
        }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_item, item)
    }

}
