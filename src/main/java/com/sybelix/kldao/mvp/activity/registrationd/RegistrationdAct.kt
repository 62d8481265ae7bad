/*
 * Shows the user's orders in a list, opens an order's details, and attaches a delivery address to
 * an order. At start the activity builds the adapter, then asks the presenter for the orders. The
 * httpOk callback loads presenter.dingdans into the list, and httpFile shows the error text. A
 * click on an address button stores order_id. It then either shows AddressPopup over
 * presenter.addresss or, when that list is empty, calls myAddres, and dakaOk later shows the same
 * popup. Once an address is chosen, wansanAddress clears and reloads the orders.
 */
package com.sybelix.kldao.mvp.activity.registrationd

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyDingdan
import com.sybelix.kldao.dialog.AddressPopup
import com.sybelix.kldao.mvp.activity.addadreess.AddAddressAct
import com.sybelix.kldao.mvp.activity.orderdetails.OrderDetailsAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_registrationd.*

import org.json.JSONArray

class RegistrationdAct : BaseMvpActivity<RegistrationdView, RegistrationdPresenter>(), RegistrationdView {

    /**
     * Starts empty, and its rows are replaced only in httpOk.
     */
    lateinit var listAdaper: BaseQuickAdapter<MyDingdan, BaseViewHolder>
    lateinit var jsonArray: JSONArray
    /**
     * This is the order whose address is being set. It is written on click, before the popup or
     * the myAddres request, so a later dakaOk or popup choice sends the right id to wanshanAddres.
     * Every row shares it, so the last click wins.
     */
    var order_id = 0
    var addreeType = 0;

    override fun initPresenter(): RegistrationdPresenter {
        return RegistrationdPresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.act_registrationd
    }

    override fun init(savedInstanceState: Bundle?) {
        // This must run before dinDList, because httpOk uses the lateinit listAdaper and would
        // throw if the adapter were not built yet.
        initAdapter()
        tvTitle.text = "订单列表"
        ivBack.setOnClickListener {
            finish()
        }
        presenter.dinDList()
        // With refresh and load-more both off, the list reloads only through wansanAddress.
        refreshLayoutRT.setEnableRefresh(false)
        refreshLayoutRT.setEnableLoadMore(false)
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_registrationdList)
        listAdaper = object : BaseQuickAdapter<MyDingdan, BaseViewHolder>(
            R.layout.item_dingdan_list,
            ArrayList<MyDingdan>()
        ) {
            override fun convert(helper: BaseViewHolder, item: MyDingdan) {
                Glide.with(activity).load(item.goods_image).error(R.mipmap.head)
                    .into(helper.getView<ImageView>(R.id.rivDindListPic))
                helper.setText(R.id.tv_bianhao, "订单编号：" + item.order_no)
                // A delivery_status of 1 shows the shipped label in the theme colour. Any other
                // value shows the pending label in grey.
                if (item.delivery_status == 1) {
                    helper.setText(R.id.tv_zhuangtai, "已发货")
                    helper.getView<TextView>(R.id.tv_zhuangtai).setTextColor(resources.getColor(R.color.theme))
                } else {
                    helper.setText(R.id.tv_zhuangtai, "待发货")
                    helper.getView<TextView>(R.id.tv_zhuangtai).setTextColor(resources.getColor(R.color.gray_3))
                }
                helper.setText(R.id.tv_title, item.goods_name)
                // Only type 1, the offline entry, shows tv_msg3 with its verifycode. Types 0 and 2
                // hide it.
                if (item.order_type == 0) {
                    helper.setText(R.id.tv_msg1, "线上赛报名")
                    helper.getView<TextView>(R.id.tv_msg3).setVisibility(View.GONE)
                } else if (item.order_type == 1) {
                    helper.setText(R.id.tv_msg1, "线下赛报名")
                    helper.getView<TextView>(R.id.tv_msg3).setVisibility(View.VISIBLE)
                    helper.setText(R.id.tv_msg3, "号牌：" + item.verifycode)
                } else if (item.order_type == 2) {
                    helper.setText(R.id.tv_msg1, "兑换商品")
                    helper.getView<TextView>(R.id.tv_msg3).setVisibility(View.GONE)
                }
                helper.setText(R.id.tv_msg2, item.goods_name)
                helper.setText(R.id.tv_shenTime, "报名时间：" + item.pay_at)
                // Epoch seconds, the unit edit_address_time is compared in. The address click
                // handler reads the clock again, so its deadline check uses the click time.
                val nowSeconds = System.currentTimeMillis() / 1000;

                // The countdown is shown only while the deadline is ahead. For example, if
                // edit_address_time is now + 3600, the label shows DateUtils.formatTimeS(3600). At
                // or past the deadline the label is hidden.
                if (nowSeconds >= item.edit_address_time) {
                    helper.getView<TextView>(R.id.tv_xiugaiTime).setVisibility(View.GONE)
                } else {
                    helper.getView<TextView>(R.id.tv_xiugaiTime).setVisibility(View.VISIBLE)
                    helper.setText(
                        R.id.tv_xiugaiTime,
                        "剩余修改时间" + DateUtils.formatTimeS(item.edit_address_time - nowSeconds)
                    )
                }
                //是否已填写收货地址
                var isBuy = true;
                // An empty buy_name means no address has been entered yet. In that case the button
                // offers to add one, and the click skips the deadline check.
                if (item.buy_name.length == 0) {
                    helper.setText(R.id.tv_dizhi, "添加地址")
                    isBuy = false;
                } else {
                    helper.setText(R.id.tv_dizhi, "修改地址")
                    isBuy = true;
                }

                // Tapping the row and tapping tv_lookDind do the same thing: each opens
                // OrderDetailsAct with order_id passed as a string.
                helper.getView<RelativeLayout>(R.id.rl_all).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("order_id", item.order_id.toString())
                    this@RegistrationdAct.openActivity(OrderDetailsAct::class.java, bundle)

                }
                helper.getView<TextView>(R.id.tv_dizhi).setOnClickListener {
                    if (isBuy) {
                        // The deadline is checked again at click time, so a row drawn before the
                        // deadline still refuses once it has passed.
                        if (System.currentTimeMillis() / 1000 < item.edit_address_time) {
                            order_id = item.order_id
                            // If no addresses are cached, they are fetched first, and dakaOk shows
                            // the popup when they arrive. Otherwise the cached list is offered
                            // right away.
                            if (presenter.addresss == null || presenter.addresss.size == 0) {
                                addreeType = 0
                                presenter.myAddres()
                            } else {
                                AddressPopup(activity, object : AddressPopup.ISelectSex {
                                    override fun onSelectSex(sex: String) {
                                        // A choice of "0" opens AddAddressAct in pageType 0 to
                                        // create a new address. Any other value is sent with the
                                        // stored order_id to wanshanAddres.
                                        if (sex.equals("0")) {
                                            val bundle = Bundle()
                                            bundle.putInt("pageType", 0)
                                            openActivity(AddAddressAct::class.java, bundle)
                                        } else {
                                            presenter.wanshanAddres(sex, order_id.toString())
                                        }
                                    }
                                }, presenter.addresss).show()
                            }
                        } else {
                            SmartToast.error("已经过了修改时间")
                        }
                    } else {
                        // An order without an address gets the same flow as above, but with no
                        // deadline check.
                        order_id = item.order_id
                        if (presenter.addresss == null || presenter.addresss.size == 0) {
                            addreeType = 0
                            presenter.myAddres()
                        } else {
                            AddressPopup(activity, object : AddressPopup.ISelectSex {
                                override fun onSelectSex(sex: String) {
                                    if (sex.equals("0")) {
                                        val bundle = Bundle()
                                        bundle.putInt("pageType", 0)
                                        openActivity(AddAddressAct::class.java, bundle)
                                    } else {
                                        presenter.wanshanAddres(sex, order_id.toString())
                                    }
                                }
                            }, presenter.addresss).show()
                        }
                    }

                }
                helper.getView<TextView>(R.id.tv_lookDind).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("order_id", item.order_id.toString())
                    this@RegistrationdAct.openActivity(OrderDetailsAct::class.java, bundle)

                }
            }
        }
        rl_registrationdList.adapter = listAdaper
    }

    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    override fun httpOk() {
        // The adapter takes presenter.dingdans as its data, so clearing that list in wansanAddress
        // also empties what the adapter holds until the reload arrives.
        listAdaper.setNewData(presenter.dingdans)
        listAdaper.notifyDataSetChanged()
    }

    override fun dakaOk() {
        // This shows the popup for the order_id stored at click time, using the address list that
        // myAddres has just filled.
        AddressPopup(activity, object : AddressPopup.ISelectSex {
            override fun onSelectSex(sex: String) {
                if (sex.equals("0")) {
                    val bundle = Bundle()
                    bundle.putInt("pageType", 0)
                    openActivity(AddAddressAct::class.java, bundle)
                } else {
                    presenter.wanshanAddres(sex, order_id.toString())
                }
            }
        }, presenter.addresss).show()
    }

    override fun wansanAddress() {
        // The list is cleared before dinDList so that the reload replaces the orders instead of
        // adding them to the old ones. The refreshed rows, with their changed address buttons,
        // arrive through httpOk.
        presenter.dingdans.clear()
        presenter.dinDList()
    }
}
