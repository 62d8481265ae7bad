/*
 * Shows a fixed list of eight relationship labels and returns the one the user taps to the calling
 * screen. init builds the title bar and the list adapter first, then fills sgbData and hands it to
 * the adapter. Each row's click handler puts the label under "name", sets result code 3333 and
 * closes the screen.
 */
package com.sybelix.kldao.mvp.baby.relationship

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_relationship.*

class RelationshipAct : BaseMvpActivity<RelationshipView, RelationshipPresenter>(), RelationshipView {

    override fun initPresenter(): RelationshipPresenter {
        return RelationshipPresenter(this)
    }

    // initAdapter must run before setNewData because listAdaper is lateinit and is only assigned
    // there. Calling setNewData earlier would throw.
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        sgbData.add("爷爷")
        sgbData.add("奶奶")
        sgbData.add("外公")
        sgbData.add("外婆")
        sgbData.add("叔叔")
        sgbData.add("阿姨")
        sgbData.add("伯父")
        sgbData.add("伯母")
        listAdaper.setNewData(sgbData)

    }

    // Labels in display order, built in init.
    var sgbData: MutableList<String> = mutableListOf()
    lateinit var listAdaper: BaseQuickAdapter<String, BaseViewHolder>
    fun initView() {
        tvTitle.text = "与宝宝的关系"
        ivBack.setOnClickListener {
            finish()
        }
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_sgbList);
        listAdaper = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_relationship, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(R.id.tv_item, item)
                // Every row's click returns the same result code, 3333. The caller tells the rows
                // apart only by the "name" extra.
                holder.getView<LinearLayout>(R.id.ll_item).setOnClickListener {
                    var intent = Intent()
                    intent.putExtra("name",item)
                    // The result is set before finish so that it reaches the caller when this
                    // screen closes.
                    setResult(3333, intent);
                    finish()
                }
            }
        }
        rl_sgbList.setAdapter(listAdaper)
    }

    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    override fun initViewId(): Int {
        return R.layout.act_relationship
    }
}
