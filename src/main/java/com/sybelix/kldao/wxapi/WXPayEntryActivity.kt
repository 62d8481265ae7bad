/*
 * Shows the outcome of a WeChat payment on a recharge screen. init creates the WeChat API object
 * and hands it the launching intent with this activity as handler, and onNewIntent repeats that
 * for later intents, so onResp runs for each payment response. An optional "bundle" extra supplies
 * the amount shown, and onResp writes the status label. Back press is ignored and the back icon
 * hidden, so the tvBackHome button is what finishes the screen.
 */
package com.sybelix.kldao.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.MathUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    var api: IWXAPI? = null

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true,R.color.white)
        findViewById<TextView>(R.id.tvTitle).text = "充值"
        api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER")
        api?.handleIntent(intent, this)

        val bundle = intent.getBundleExtra("bundle")
        if (bundle!=null){
            // amount is passed in cents
            val money = bundle.getInt("money", 0)
            // For example, 1999 cents becomes 19.99 before formatting; a missing key falls back to
            // 0.
            findViewById<TextView>(R.id.tvMoney).text = "¥"+ MathUtil.getDoubleStr((money/100.0))
        }
        findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        findViewById<TextView>(R.id.tvBackHome).setOnClickListener { finish() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {

        if(resp.type == ConstantsAPI.COMMAND_PAY_BY_WX){
            var result = ""

            // Any code other than 0, -1 or -2 leaves result empty, which clears the label.
            when(resp.errCode){
                0 -> {
                    result = "支付成功"
                    // Subscribers must match this exact string, spelling included, to refresh the
                    // balance.
                    EventBus.getDefault().post("refreshBlance")
                }
                -1 -> result = "支付失败"
                -2 -> result = "取消支付"
            }

            findViewById<TextView>(R.id.tvPayState).text = result
        }
    }

    override fun initViewId(): Int {
        return R.layout.act_wxpayentry
    }

    // back navigation is disabled on the payment result screen
    override fun onBackPressed() {

    }
}
