/*
 * Shows the details of one prize order. init reads order_id from the launching intent, sets up the
 * expandable recipient list and click handlers, and then asks PrizeiDetailsPresenter to load the
 * record. The presenter answers through httpOk or httpNO, and httpOk passes the PrizeDetailsList
 * to setData. setData fills the header, recipient and shipping views, and only then builds the
 * tracking timeline adapter. myList is shared between setData and the timeline's row styling, and
 * isLoding records which list the arrow toggle shows.
 */
package com.sybelix.kldao.mvp.activity.prizeidetails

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
import com.sybelix.kldao.bean.PrizeDetailsList
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_order_details.*
import org.json.JSONObject

class PrizeiDetailsAct : BaseMvpActivity<PrizeiDetailsView, PrizeiDetailsPresenter>(),
    PrizeiDetailsView {
    override fun initViewId(): Int {
        return R.layout.act_order_details
    }

    override fun initPresenter(): PrizeiDetailsPresenter = PrizeiDetailsPresenter(this)

    lateinit var picsSting: BaseQuickAdapter<OrderDatailsData, BaseViewHolder>
    lateinit var downOrder: BaseQuickAdapter<String, BaseViewHolder>
    var strins: List<String> = arrayListOf()
    var strins1: List<String> = arrayListOf()
    var isLoding = false
    var myList: List<OrderDatailsData> = arrayListOf()
    var order_id: String = ""
    /**
     * Order matters here: initView must set order_id before the presenter call uses it, and
     * initDownAdapter must create downOrder before any tap on the arrow can reach it.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initDownAdapter()
        onClick()
        presenter.prizeiDetails(order_id)
    }

    /**
     * setData calls this on every successful load, so each response puts a fresh adapter on
     * rl_order. picsSting is lateinit and cannot be used before this runs.
     */
    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_order);
        picsSting =
            object : BaseQuickAdapter<OrderDatailsData, BaseViewHolder>(
                R.layout.item_order_details,
                ArrayList()
            ) {
                override fun convert(holder: BaseViewHolder, item: OrderDatailsData) {
                    // Rows are styled by position. The first row shows tl_line2 with
                    // theme-coloured text, the last shows tl_line3, and the others show tl_line1,
                    // all with gray_6 text. With three entries, row 0 is first, row 2 is last and
                    // row 1 is a middle row. With one entry the first branch wins, so no row gets
                    // the last-row style.
                    if (holder.adapterPosition == 0) {
                        holder.getView<RelativeLayout>(R.id.tl_line1).visibility = View.GONE
                        holder.getView<RelativeLayout>(R.id.tl_line3).visibility = View.GONE
                        holder.getView<RelativeLayout>(R.id.tl_line2).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_orderName)
                            .setTextColor(resources.getColor(R.color.theme))
                        holder.getView<TextView>(R.id.tv_orderMsg)
                            .setTextColor(resources.getColor(R.color.theme))
                    } else if (holder.adapterPosition == myList.size - 1) {
                        holder.getView<RelativeLayout>(R.id.tl_line1).visibility = View.GONE
                        holder.getView<RelativeLayout>(R.id.tl_line2).visibility = View.GONE
                        holder.getView<RelativeLayout>(R.id.tl_line3).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_orderName)
                            .setTextColor(resources.getColor(R.color.gray_6))
                        holder.getView<TextView>(R.id.tv_orderMsg)
                            .setTextColor(resources.getColor(R.color.gray_6))
                    } else {
                        holder.getView<RelativeLayout>(R.id.tl_line1).visibility = View.VISIBLE
                        holder.getView<RelativeLayout>(R.id.tl_line2).visibility = View.GONE
                        holder.getView<RelativeLayout>(R.id.tl_line3).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_orderName)
                            .setTextColor(resources.getColor(R.color.gray_6))
                        holder.getView<TextView>(R.id.tv_orderMsg)
                            .setTextColor(resources.getColor(R.color.gray_6))
                    }
                    holder.setText(R.id.tv_orderName, item.context)
                    holder.setText(R.id.tv_orderMsg, item.time)
                }
            }
        rl_order.adapter = picsSting
    }

    fun initDownAdapter() {
        RecyManager.setBaseVertical(activity, rl_order_down);
        downOrder =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_order_down, ArrayList()) {
                // Each item is a JSON object in string form. If a key is absent, getString throws
                // and the exception is caught. The fields after that key are then left unset for
                // this row, but the list still renders.
                override fun convert(holder: BaseViewHolder, item: String) {
                    try {
                        val jsonObject = JSONObject(item)
                        holder.setText(R.id.tv_name, jsonObject.getString("name"))
                        holder.setText(R.id.tv_sex, jsonObject.getString("sex"))
                        holder.setText(R.id.tv_id, jsonObject.getString("cardID"))
                        holder.setText(R.id.tv_phoen, jsonObject.getString("mobile"))
                        holder.setText(R.id.tv_time, jsonObject.getString("birthday"))
                        holder.setText(R.id.tv_are, jsonObject.getString("city"))
                        holder.setText(R.id.tv_cima, jsonObject.getString("size"))
                    } catch (e: Exception) {
                    }
                }
            }
        rl_order_down.adapter = downOrder
    }

    fun onClick() {
        ivBack.setOnClickListener {
            this@PrizeiDetailsAct.finish()
        }
        // The tap swaps between two lists. isLoding starts false, so the first tap shows the up
        // arrow with strins and the second shows the down arrow with strins1. The flag flips only
        // after the swap.
        iv_loding.setOnClickListener {
            if (isLoding) {
                iv_loding.setImageResource(R.mipmap.ddxq_arrow_down)
                downOrder.setNewData(strins1.toMutableList())
            } else {
                iv_loding.setImageResource(R.mipmap.ddxq_arrow_up)
                downOrder.setNewData(strins.toMutableList())
            }
            isLoding = !isLoding
        }
    }

    fun initView() {
        tvTitle.text = "订单详情"
        // This throws if the intent has no "bundle" extra. If the bundle lacks order_id, the value
        // is an empty string, and that empty string is still sent to the presenter.
        order_id = intent.getBundleExtra("bundle")!!.getString("order_id", "")
    }


    fun setData(orderDetailsList: PrizeDetailsList) {
        // Only an empty string hides the recipient block. A null prize_name, mobile or address
        // makes the comparison null rather than true, so the fields are filled in that case.
        if (orderDetailsList.prize_name?.isEmpty() == true || orderDetailsList.mobile?.isEmpty() == true || orderDetailsList.address?.isEmpty() == true) {
            rl_msg.visibility = View.GONE
            iv_msg.visibility = View.GONE
        } else {
            tv_name.text = orderDetailsList.name
            tv_phone?.text = orderDetailsList.mobile
            tv_address?.text = orderDetailsList.address
        }
        Glide.with(activity!!).load(R.mipmap.jp).error(R.mipmap.head)
            .into(order_pic)
        tv_ordName.setText(orderDetailsList.prize_name)
        tv_msg.setText(
            "奖品"
        )
        tv_msg1.setText(
            "中奖时间：" + DateUtils.getDate(
                orderDetailsList.time,
                DateUtils.PATTERN_YMD
            )
        )
        ll_money.visibility = View.GONE
        // Shipping details are shown only when sendstutas is 1. For any other value, ll_wuliu
        // keeps whatever visibility the layout gave it.
        if (orderDetailsList.sendstutas == 1) {
            ll_wuliu.visibility = View.VISIBLE
            tv_fahuodizi.text = DateUtils.getDate(
                orderDetailsList.sendtime,
                DateUtils.PATTERN_YMD
            )
            tv_wuliugongsi.text = orderDetailsList.express_name
            tv_kuaididanhao.text = orderDetailsList.express_no
        }

        // This must run before the timeline data is set, because picsSting does not exist until
        // initAdapter creates it.
        initAdapter()

        if (orderDetailsList.express_list != null) {

            // myList is assigned before setNewData because convert compares row positions with
            // myList.size. The !! throws if express_list is present but its data is null.
            myList = orderDetailsList.express_list?.data!!
            if (myList != null && myList.size > 0) {
                picsSting.setNewData(myList.toMutableList())
                rl_wuliu.visibility = View.VISIBLE
            }

        }
    }

    override fun httpOk(orderDetailsList: PrizeDetailsList) {
        setData(orderDetailsList)
    }

    /**
     * The error message from the presenter is shown as a toast. The screen keeps whatever it
     * already displayed.
     */
    override fun httpNO(msg: String) {
        SmartToast.error(msg)
    }
}
