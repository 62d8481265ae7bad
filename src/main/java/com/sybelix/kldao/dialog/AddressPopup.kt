/*
 * Lets the user pick one saved address from a bottom sheet list, add a new one, or open one for
 * editing. show builds the inner sheet, and its onCreate fills a list adapter with the caller's
 * address list. The selected row index lives in isPossion, which starts at 0, and the confirm
 * button reports that row's address_id through ISelectSex. The add button reports "0" instead. The
 * edit icon packs the row into JSON, opens the address form, clears the shared list and posts a
 * refresh event.
 */
package com.sybelix.kldao.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.mvp.activity.addadreess.AddAddressAct
import com.sybelix.kldao.utils.view.RecyManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

//底部弹窗示例
@SuppressLint("ViewConstructor")
class AddressPopup(
    var activity: RxAppCompatActivity,
    var iSelectSex: ISelectSex,
    var addresss: MutableList<MyDdress>
) {

    fun show() {
        XPopup.Builder(activity).asCustom((MyBottomPopupView())).show()
    }

    //自定义弹窗逻辑
    inner class MyBottomPopupView : BottomPopupView(activity) {
        override fun getImplLayoutId(): Int {
            return R.layout.popup_address
        }

        override fun getMaxHeight(): Int {
            // Caps the sheet at 60% of the screen height; for example, 2000 px gives 1200.
            return (XPopupUtils.getScreenHeight(context) * .6f).toInt()
        }

        /**
         * Index of the checked row; it starts at 0, so the first address shows as checked before
         * any tap.
         */
        var isPossion: Int = 0
        lateinit var listAdaper: BaseQuickAdapter<MyDdress, BaseViewHolder>


        override fun onCreate() {
            initAdapter()

            findViewById<TextView>(R.id.tv_add).setOnClickListener {
                // Passes the literal "0" in place of an address_id, then closes.
                iSelectSex.onSelectSex("0")
                dismiss()
            }

            findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                // The size check skips the callback when the list is empty or was cleared; for
                // example, size 0 with isPossion 0 just closes the sheet.
                if (addresss != null && isPossion < addresss.size) {
                    iSelectSex.onSelectSex(addresss!![isPossion].address_id)
                }
                dismiss()
            }
        }

        fun initAdapter() {
            RecyManager.setBaseVertical(activity, findViewById(R.id.rl_dress))
            listAdaper = object :
                BaseQuickAdapter<MyDdress, BaseViewHolder>(
                    R.layout.item_address_slect,
                    ArrayList<MyDdress>()
                ) {
                override fun convert(holder: BaseViewHolder, item: MyDdress) {
                    holder.setText(R.id.tv_title, item.name)
                    holder.setText(R.id.tv_mobile, item.mobile)
                    holder.setText(
                        R.id.tv_detial,
                        item.province_name + " " + item.city_name + " " + item.district_name + " " + item.detail
                    )
                    // The default badge shows only when is_default equals 1. Both branches set
                    // visibility because recycled holders keep the previous row's state.
                    if (item.is_default == 1) {
                        holder.getView<TextView>(R.id.tv_moren).visibility = View.VISIBLE
                    } else {
                        holder.getView<TextView>(R.id.tv_moren).visibility = View.GONE
                    }

                    // Only the row at isPossion shows as checked.
                    holder.getView<RadioButton>(R.id.rb_myrb).isChecked =
                        isPossion == holder.adapterPosition
                    holder.getView<RadioButton>(R.id.rb_myrb).setOnClickListener {
                        // A full refresh rebinds every row, so the previously checked radio
                        // clears.
                        isPossion = holder.adapterPosition
                        listAdaper.notifyDataSetChanged()
                    }

                    holder.getView<ImageView>(R.id.iv_xiugai).setOnClickListener {

                        // Copies every field of the clicked address into JSON, which is passed as
                        // the "data" string.
                        var obj = JSONObject()
                        obj.put("name", addresss!![holder.adapterPosition].name)
                        obj.put("mobile", addresss!![holder.adapterPosition].mobile)
                        obj.put("province_name", addresss!![holder.adapterPosition].province_name)
                        obj.put("city_name", addresss!![holder.adapterPosition].city_name)
                        obj.put("district_name", addresss!![holder.adapterPosition].district_name)
                        obj.put("detail", addresss!![holder.adapterPosition].detail)
                        obj.put("province_id", addresss!![holder.adapterPosition].province_id)
                        obj.put("city_id", addresss!![holder.adapterPosition].city_id)
                        obj.put("district_id", addresss!![holder.adapterPosition].district_id)
                        obj.put("address_id", addresss!![holder.adapterPosition].address_id)
                        obj.put("is_default", addresss!![holder.adapterPosition].is_default)

                        var it = Intent(activity, AddAddressAct::class.java)
                        val bundle = Bundle()
                        bundle.putString("data", obj.toString())
                        bundle.putInt("pageType", 1)
                        it.putExtra("bundle", bundle)
                        activity.startActivity(it)
                        // addresss is the caller's own list object, so clearing it here also
                        // empties it for the caller.
                        addresss!!.clear()
                        EventBus.getDefault().post("refreshAddress")
                        dismiss()

                    }
                }


            }

            findViewById<RecyclerView>(R.id.rl_dress).adapter = listAdaper
            // The adapter was built with an empty list and receives the caller's addresss here,
            // after it is attached to the RecyclerView.
            listAdaper.setNewData(addresss)
        }

    }

    interface ISelectSex {
        fun onSelectSex(type: String)
    }
}
