/*
 * Lets the user choose a record date from a list and returns the choice to the caller. The rows
 * are the dates the caller passes in, then today's date, then a custom row that opens a date
 * picker. The selection is kept in possion: a caller row's index, -1 for the today row or -2 for
 * the custom row. convert uses possion to show the check mark, and the click handler sets it. A
 * tap returns "time", "possion" and "dyTime" with result code 3333.
 */
package com.sybelix.kldao.mvp.baby.selecttime

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_relationship.*

class SelectTimeAct : BaseMvpActivity<SelectTimeView, SelectTimePresenter>(), SelectTimeView {

    override fun initPresenter(): SelectTimePresenter {
        return SelectTimePresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        // The bundle is optional. When it is present it must hold a "data" string list, which
        // replaces sgbData. It also restores the earlier selection (default 0) and the earlier
        // custom date (default "").
        if (intent.getBundleExtra("bundle") != null) {
            sgbData = intent.getBundleExtra("bundle")!!.getStringArrayList("data")!!
            possion = intent.getBundleExtra("bundle")!!.getInt("possion", 0)
            dyTime = intent.getBundleExtra("bundle")!!.getString("dyTime", "")
        }

        // These two rows must stay last, because convert and the click handler find them by
        // position from the end of the list. Example: the caller passes 3 dates, so the size is 5.
        // Rows 0–2 are caller dates, row 3 is today and row 4 is the custom date.
        sgbData.add(DateUtils.getDate(DateUtils.PATTERN_YMD))
        sgbData.add(dyTime)

        listAdaper.setNewData(sgbData)
    }

    // -1 marks the today row and -2 the custom row. The default of 0 checks the first row.
    var possion = 0
    var sgbData: ArrayList<String> = arrayListOf()
    lateinit var listAdaper: BaseQuickAdapter<String, BaseViewHolder>
    // Custom date chosen on an earlier visit. It fills the last row and is empty when there is
    // none.
    var dyTime = ""
    fun initView() {
        tvTitle.text = "选择记录时间"
        ivBack.setOnClickListener {
            finish()
        }
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_sgbList);
        listAdaper = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_time, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(R.id.tv_item, item)
                // The row title depends only on the row's distance from the end of the list, not
                // on its text.
                if (holder.adapterPosition == sgbData.size - 2) {
                    holder.setText(R.id.tv_selectTitle, "当前时间")
                }else if (holder.adapterPosition == sgbData.size - 1) {
                    holder.setText(R.id.tv_selectTitle, "自定义时间")
                } else {
                    holder.setText(R.id.tv_selectTitle, "拍摄时间")
                }

                // -1 and -2 map onto the last two rows, and any other value is compared with the
                // row index. Example: with size 5 and possion -1, only row 3 shows the mark. The
                // INVISIBLE branch clears the mark from reused holders.
                if (possion == -2 && holder.adapterPosition == sgbData.size - 1) {
                    holder.getView<ImageView>(R.id.tv_view).visibility = View.VISIBLE
                } else if (possion == -1 && holder.adapterPosition == sgbData.size - 2) {
                    holder.getView<ImageView>(R.id.tv_view).visibility = View.VISIBLE
                } else if (holder.adapterPosition == possion) {
                    holder.getView<ImageView>(R.id.tv_view).visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.tv_view).visibility = View.INVISIBLE
                }

                // Turns the tapped row's position into the same possion code that convert reads.
                holder.getView<RelativeLayout>(R.id.ll_item).setOnClickListener {
                    if (holder.adapterPosition == sgbData.size - 2) {
                        possion = -1
                    }else if (holder.adapterPosition == sgbData.size - 1) {
                        possion = -2
                    } else {
                        possion = holder.adapterPosition
                    }
                    // The custom row asks for year, month and day only. The result is sent only
                    // after a date is chosen, so dismissing the picker leaves this screen open.
                    if (possion == -2) {
                        TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
                            var intent = Intent()
                            intent.putExtra("time", DateUtils.getDate(date, DateUtils.PATTERN_YMD))
                            intent.putExtra("possion", possion)
                            // The chosen date is also returned as dyTime, so the caller can pass
                            // it back and show it in the custom row next time.
                            intent.putExtra("dyTime", DateUtils.getDate(date, DateUtils.PATTERN_YMD))
                            setResult(3333, intent);
                            finish()
                        }).setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
                    } else {
                        // Caller rows and the today row return their own text as the time, with an
                        // empty dyTime.
                        var intent = Intent()
                        intent.putExtra("time", item)
                        intent.putExtra("possion", possion)
                        intent.putExtra("dyTime", "")
                        setResult(3333, intent);
                        finish()
                    }
                }
            }
        }
        rl_sgbList.setAdapter(listAdaper)
    }

    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    // Reuses the act_relationship layout. This matches the synthetic import that supplies tvTitle,
    // ivBack and rl_sgbList.
    override fun initViewId(): Int {
        return R.layout.act_relationship
    }
}
