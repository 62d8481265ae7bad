/*
 * Lets the user redeem one points-shop product. init reads goods_id and asks the presenter for the
 * product, and httpOk fills the screen and records the stock in goods_number. The exchange button
 * then shows a sold-out toast, loads the address list, or opens the address popup. Addresses live
 * in presenter.addresss: dakaOk runs once that list has loaded and opens the popup, and an
 * EventBus "refreshAddress" message clears and reloads the list. A chosen address_id goes to
 * shopDuihuan, and httpDuihuan closes the screen on success.
 */
package com.sybelix.kldao.mvp.activity.buyshoping

import android.os.Bundle
import android.text.Html
import com.bumptech.glide.Glide
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.AddressPopup
import com.sybelix.kldao.mvp.activity.addadreess.AddAddressAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import kotlinx.android.synthetic.main.act_buy_shoping.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Redeem one product of the points shop for an address: shows the product named by the goods_id
 * extra, lets the user pick an address, then exchanges.
 */
class BuyShopingAct : BaseMvpActivity<BuyShopingView, BuyShopingPresenter>(), BuyShopingView {
    /**
     * Stays "" when the bundle is missing, and that empty id is still sent to shopDetail.
     */
    var goods_id = ""
    /**
     * Stays 0 until httpOk runs, so a tap before the detail arrives shows the sold-out toast.
     */
    var goods_number = 0

    override fun initViewId(): Int {
        return R.layout.act_buy_shoping
    }

    override fun initPresenter(): BuyShopingPresenter {
        return BuyShopingPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        // Registered before any request starts and unregistered in onDestroy; onGetEventBus is the
        // subscriber method this registration needs.
        EventBus.getDefault().register(this)
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            goods_id = bundle.getString("goods_id", "")
        }
        tvTitle.text = "商品兑换"
        ivBack.setOnClickListener { finish() }
        tv_duihuan.setOnClickListener {
            // With 0 in stock the button stops here, so no address request or exchange is made.
            if (goods_number == 0) {
                SmartToast.show("商品已兑完")
            } else if (presenter.addresss.size == 0) {
                // dakaOk opens the address choice once the list has arrived.
                presenter.myAddres()
            } else {
                showAddress()
            }
        }
        presenter.shopDetail(goods_id)
    }

    fun showAddress() {
        AddressPopup(activity, object : AddressPopup.ISelectSex {
            override fun onSelectSex(type: String) {
                // "0" asks for a new address; anything else is the chosen address_id.
                if (type == "0") {
                    val bundle = Bundle()
                    bundle.putInt("pageType", 0)
                    openActivity(AddAddressAct::class.java, bundle)
                } else {
                    presenter.shopDuihuan(goods_id, type)
                }
            }
        }, presenter.addresss).show()
    }

    override fun httpOk(jsonObject: JSONObject) {
        Glide.with(this).load(jsonObject.optString("goods_pic")).error(R.mipmap.head).into(iv_goodsPic)
        tv_goodsTitle.text = jsonObject.optString("goods_title")
        tv_goodsScore.text = jsonObject.optString("need_score")
        // optInt with default 0 makes a missing goods_number count as sold out, which blocks the
        // exchange button.
        goods_number = jsonObject.optInt("goods_number", 0)
        tv_goodsNumber.text = "库存：$goods_number"
        tv_goodsDesc.text = Html.fromHtml(jsonObject.optString("detail"))
        tv_duihuan.text = if (goods_number == 0) "已兑完" else "立即兑换"
    }

    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    override fun dakaOk() {
        showAddress()
    }

    override fun httpDuihuan() {
        SmartToast.success("兑换成功")
        finish()
    }

    @Subscribe
    fun onGetEventBus(event: String) {
        // An address was added or edited: the list is loaded again, and dakaOk offers it.
        if (event == "refreshAddress") {
            presenter.addresss.clear()
            presenter.myAddres()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
