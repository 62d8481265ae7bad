/*
 * Shows a vertical list of goods for one activity and team, and opens the sign-up info screen for
 * a tapped item. In init, the ids are read from the intent's "bundle" extra, then the empty
 * adapter is built, and only after that is the presenter asked for data. The presenter answers
 * through httpSignData, which replaces the whole adapter list, or through httpFile, which shows an
 * error toast. The activity_id and team_id fields are shared: they are sent with the request and
 * also copied into every row's click bundle.
 */
package com.sybelix.kldao.mvp.activity.commoditylist

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.SignUpData
import com.sybelix.kldao.bean.SignUpGoods
import com.sybelix.kldao.mvp.activity.signinformation.SignInforAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_sign_down.*

class CommodityListAct: BaseMvpActivity<CommodityListView,CommodityListPresenter>(), CommodityListView {
    // Filled in initView from the "bundle" extra, and 0 if the key is missing.
    var activity_id: Int =0
    var team_id: Int =0
    lateinit var listAdaper: BaseQuickAdapter<SignUpGoods, BaseViewHolder>

    override fun initPresenter(): CommodityListPresenter {
        return CommodityListPresenter(this)
    }

    // The order matters here, because the request callback writes into listAdaper, and reading the
    // lateinit before initAdapter assigns it would throw.
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        onClink()
        getPresenter().signInfo(activity_id,team_id)
    }
    fun initView() {
        // The !! throws if the intent has no "bundle" extra.
        activity_id= intent.getBundleExtra("bundle")!!.getInt("activity_id",0)
        team_id= intent.getBundleExtra("bundle")!!.getInt("team_id",0)
        tvTitle.text="商品列表"
        ivBack.setOnClickListener {
            finish()
        }
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_signDownList)
        // The adapter starts empty, so rows appear only once setData swaps in the fetched goods.
        listAdaper=object : BaseQuickAdapter<SignUpGoods, BaseViewHolder>(R.layout.item_sign_down_list,ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: SignUpGoods) {
                Glide.with(activity)
                    .load(item.image)
                    .error(R.mipmap.head)
                    .into(holder.getView(R.id.rivsignDown) as ImageView)
                holder.setText(R.id.tv_signName,item.goods_name)
                // The rmb string resource is joined directly to the price with no separator.
                holder.setText(R.id.tv_signPrice,""+resources.getString(R.string.rmb)+item.price)
                // The listener is set again on every bind, so a recycled row always opens the item
                // it currently shows.
                holder.getView<RelativeLayout>(R.id.sign_downBut).setOnClickListener {
                    val bundle=Bundle()
                    bundle.putInt("activity_id",activity_id)
                    bundle.putInt("team_id",team_id)
                    bundle.putInt("goodID",item.goods_id)
                    bundle.putInt("adult_num",item.adult_num)
                    bundle.putInt("children_num",item.children_num)
                    openActivity(SignInforAct::class.java,bundle)
                }
            }
        }
        rl_signDownList.adapter=listAdaper
    }

    override fun httpSignData(signUpData: SignUpData) {
        setData(signUpData)
    }

    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    fun setData(signUpData: SignUpData) {
        // This replaces the list instead of appending, so a repeated request shows only the latest
        // goods.
        listAdaper.setNewData(signUpData.goods)
    }

    override fun initViewId(): Int {
        return R.layout.act_sign_down
    }

    fun onClink() {

    }
}
