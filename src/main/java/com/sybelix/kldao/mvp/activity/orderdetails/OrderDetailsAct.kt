/*
 * Shows one order's details. initView reads order_id from the launching intent's "bundle" extra,
 * then the presenter is asked for the order and hands the result back through httpOk or httpNO.
 * setData fills the buyer, goods, price and logistics views, then picks lists by order_type. Every
 * type gets a timeline built from express_list. Type 1 also gets a registrant list parsed from the
 * reg_info JSON, which iv_loding toggles between the first registrant and all of them, using the
 * shared lists strins and strins1.
 */
package com.sybelix.kldao.mvp.activity.orderdetails

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.OrderDatailsData
import com.sybelix.kldao.bean.OrderDetailsList
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_order_details.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OrderDetailsAct : BaseMvpActivity<OrderDetailsView, OrderDetalsPresenter>(), OrderDetailsView {
    /**
     * Timeline adapter for the express_list entries, created by initAdapter, which setData calls
     * for every order type.
     */
    lateinit var picsSting: BaseQuickAdapter<OrderDatailsData, BaseViewHolder>
    /**
     * Registrant adapter whose items are JSON object strings taken from reg_info; it is created
     * only for order_type 1.
     */
    lateinit var downOrder: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * True while the full registrant list is shown; it flips on each tap of iv_loding.
     */
    var isLoding = false
    /**
     * Holds every registrant, filled once in setData and reused by the toggle.
     */
    var strins: MutableList<String> = mutableListOf()
    /**
     * Holds only the first registrant, the collapsed view.
     */
    var strins1: MutableList<String> = mutableListOf()
    /**
     * convert compares row positions with this size to find the last row, so it is assigned before
     * setNewData.
     */
    var myList: List<OrderDatailsData> = listOf()
    /**
     * Empty until initView reads it from the intent.
     */
    var order_id = ""
    override fun initPresenter(): OrderDetalsPresenter {
        return OrderDetalsPresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.act_order_details
    }

    /**
     * initView must run before the request, or the presenter would get an empty order_id.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        onClick()
        presenter.orderDetails(order_id)
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_order)
        picsSting = object : BaseQuickAdapter<OrderDatailsData, BaseViewHolder>(R.layout.item_order_details, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: OrderDatailsData) {
                // The first row uses tl_line2 and the theme color, the last row uses tl_line3, and
                // the rows between use tl_line1, all gray. With 3 entries: row 0 gets the first
                // style, row 1 the middle style and row 2 the last style. With a single entry, row
                // 0 matches the first branch, so the last-row style is not applied.
                if (helper.adapterPosition == 0) {
                    helper.getView<RelativeLayout>(R.id.tl_line1).visibility = View.GONE
                    helper.getView<RelativeLayout>(R.id.tl_line3).visibility = View.GONE
                    helper.getView<RelativeLayout>(R.id.tl_line2).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.tv_orderName).setTextColor(resources.getColor(R.color.theme))
                    helper.getView<TextView>(R.id.tv_orderMsg).setTextColor(resources.getColor(R.color.theme))
                } else if (helper.adapterPosition == myList.size - 1) {
                    helper.getView<RelativeLayout>(R.id.tl_line1).visibility = View.GONE
                    helper.getView<RelativeLayout>(R.id.tl_line2).visibility = View.GONE
                    helper.getView<RelativeLayout>(R.id.tl_line3).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.tv_orderName).setTextColor(resources.getColor(R.color.gray_6))
                    helper.getView<TextView>(R.id.tv_orderMsg).setTextColor(resources.getColor(R.color.gray_6))
                } else {
                    helper.getView<RelativeLayout>(R.id.tl_line1).visibility = View.VISIBLE
                    helper.getView<RelativeLayout>(R.id.tl_line2).visibility = View.GONE
                    helper.getView<RelativeLayout>(R.id.tl_line3).visibility = View.GONE
                    helper.getView<TextView>(R.id.tv_orderName).setTextColor(resources.getColor(R.color.gray_6))
                    helper.getView<TextView>(R.id.tv_orderMsg).setTextColor(resources.getColor(R.color.gray_6))
                }
                helper.setText(R.id.tv_orderName, item.context)
                helper.setText(R.id.tv_orderMsg, item.time)
            }
        }
        rl_order.adapter = picsSting
    }

    fun initDownAdapter() {
        RecyManager.setBaseVertical(activity, rl_order_down)
        downOrder = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_order_down, mutableListOf<String>()) {
            override fun convert(helper: BaseViewHolder, item: String) {
                try {
                    // Each item is one registrant's JSON object as a string. A missing key shows
                    // as an empty field.
                    val jsonObject = JSONObject(item)
                    helper.setText(R.id.tv_name, jsonObject.optString("name"))
                    helper.setText(R.id.tv_sex, jsonObject.optString("sex"))
                    helper.setText(R.id.tv_id, jsonObject.optString("cardID"))
                    helper.setText(R.id.tv_phoen, jsonObject.optString("mobile"))
                    helper.setText(R.id.tv_data, jsonObject.optString("birthday"))
                    helper.setText(R.id.tv_jiguan, jsonObject.optString("city"))
                    helper.setText(R.id.tv_cima, jsonObject.optString("size"))
                } catch (e: Exception) {

                }
            }
        }
        rl_order_down.adapter = downOrder
    }

    fun onClick() {
        ivBack.setOnClickListener { finish() }
        // Toggles between showing only the first registrant and the full list
        iv_loding.setOnClickListener {
            // After loading, strins1 is shown and isLoding is false, so the first tap shows all
            // registrants, switches to the up arrow and sets isLoding to true.
            if (isLoding) {
                iv_loding.setImageResource(R.mipmap.ddxq_arrow_down)
                downOrder.setNewData(strins1)
            } else {
                iv_loding.setImageResource(R.mipmap.ddxq_arrow_up)
                downOrder.setNewData(strins)
            }
            isLoding = !isLoding
        }
    }

    fun initView() {
        tvTitle.text = "订单详情"
        // The !! throws when the activity was started without the "bundle" extra; a missing
        // order_id key yields "".
        val bundleExtra = intent.getBundleExtra("bundle")!!
        order_id = bundleExtra.getString("order_id", "")
    }

    @Throws(JSONException::class)
    fun setData(orderDetailsList: OrderDetailsList) {
        // The buyer block is shown only when name, mobile and address are all non-empty; otherwise
        // it is hidden together with iv_msg.
        if (orderDetailsList.buy_name.isNotEmpty() && orderDetailsList.buy_mobile.isNotEmpty() && orderDetailsList.buy_address.isNotEmpty()) {
            tv_name.text = orderDetailsList.buy_name
            tv_phone.text = orderDetailsList.buy_mobile
            tv_address.text = orderDetailsList.buy_address
        } else {
            rl_msg.visibility = View.GONE
            iv_msg.visibility = View.GONE
        }
        Glide.with(activity).load(orderDetailsList.goods_image).error(R.mipmap.head)
                .into(order_pic)
        tv_ordName.text = orderDetailsList.goods_name
        // This resets the currency sign, which only the type 2 branch hides. That branch shows the
        // price in points and in gray. An order_type other than 0, 1 or 2 leaves tv_msg untouched.
        tv_rmb.visibility = View.VISIBLE
        tv_money.text = orderDetailsList.total_price
        tv_money.setTextColor(resources.getColor(R.color.red))
        if (orderDetailsList.order_type == 0) {
            tv_msg.text = "线上赛"
        } else if (orderDetailsList.order_type == 1) {
            tv_msg.text = "线下赛"
            tv_msg2.text = "号牌：" + orderDetailsList.verifycode
        } else if (orderDetailsList.order_type == 2) {
            tv_msg.text = "兑换商品"
            tv_rmb.visibility = View.GONE
            tv_money.text = orderDetailsList.total_price + "积分"
            tv_money.setTextColor(resources.getColor(R.color.gray_9))
        }
        tv_msg1.text = "报名时间：" + orderDetailsList.create_at
        // Logistics details appear only when delivery_status is 1; any other value leaves ll_wuliu
        // as the layout set it.
        if (orderDetailsList.delivery_status == 1) {
            ll_wuliu.visibility = View.VISIBLE
            tv_fahuodizi.text = orderDetailsList.delivery_time
            tv_wuliugongsi.text = orderDetailsList.express_name
            tv_kuaididanhao.text = orderDetailsList.express_no
        }
        when (orderDetailsList.order_type) {
            0 -> {
                initAdapter()
                if (orderDetailsList.express_list != null) {
                    // The !! throws when express_list is present but its data is null. The
                    // timeline is made visible only when there is at least one entry.
                    myList = orderDetailsList.express_list?.data!!
                    if (myList.isNotEmpty() && myList.size > 0) {
                        picsSting.setNewData(myList.toMutableList())
                        rl_wuliu.visibility = View.VISIBLE
                    }
                }
            }
            1 -> {
                initDownAdapter()
                // A malformed reg_info throws JSONException out of setData. For example, 3
                // registrants put 3 strings in strins and 1 in strins1.
                val str = JSONArray(orderDetailsList.reg_info)
                for (i in 0 until str.length()) {
                    if (i == 0) strins1.add(str.getJSONObject(i).toString())
                    strins.add(str.getJSONObject(i).toString())
                }
                // The registrant section opens collapsed, showing the first entry only.
                if (strins.isNotEmpty() && strins.size > 0) {
                    ll_downAll.visibility = View.VISIBLE
                    downOrder.setNewData(strins1)
                }
                // The timeline is handled the same way as for type 0, after the registrant list.
                initAdapter()
                if (orderDetailsList.express_list != null) {
                    myList = orderDetailsList.express_list?.data!!
                    if (myList.isNotEmpty() && myList.size > 0) {
                        picsSting.setNewData(myList.toMutableList())
                        rl_wuliu.visibility = View.VISIBLE
                    }
                }
            }
            2 -> {
                initAdapter()
                if (orderDetailsList.express_list != null) {
                    myList = orderDetailsList.express_list?.data!!
                    if (myList.isNotEmpty() && myList.size > 0) {
                        picsSting.setNewData(myList.toMutableList())
                        rl_wuliu.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    @Throws(JSONException::class)
    override fun httpOk(orderDetailsList: OrderDetailsList) {
        setData(orderDetailsList)
    }

    override fun httpNO(msg: String) {
        // Shows the failure message as an error toast.
        SmartToast.error(msg)
    }
}
