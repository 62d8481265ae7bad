/*
 * Shows shop goods in a two-column paged grid with a banner above it, loading data through
 * ShoppingMallPresenter. init builds the title, adapter and listeners, then requests page 1.
 * Pull-to-refresh clears the presenter's list and reloads page 1, and load-more asks for the next
 * page. On success the adapter is rebound to the presenter's whole shoppingList and the banner is
 * rebuilt from banes. On failure the indicators stop and the page counter steps back. Items with
 * goods_number 0 show a grey sold-out button and block redemption; others open BuyShopingAct with
 * their goods_id.
 */
package com.sybelix.kldao.mvp.activity.shoppingmall

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ShopList
import com.sybelix.kldao.mvp.activity.beikedetailed.BKDetailedAct
import com.sybelix.kldao.mvp.activity.buyshoping.BuyShopingAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import com.stx.xhb.androidx.transformers.Transformer
import kotlinx.android.synthetic.main.act_shopping_mall.*
import org.greenrobot.eventbus.Subscribe

class ShoppingMallAct:BaseMvpActivity<ShoppingMallView, ShoppingMallPresenter>(),ShoppingMallView {
    lateinit var listAdaper: BaseQuickAdapter<ShopList, BaseViewHolder>
    /**
     * The last requested page, starting at 1; httpFile lowers it after a failed load-more so the
     * next attempt asks for the same page again.
     */
    var page =1;
    override fun initPresenter(): ShoppingMallPresenter {
        return (ShoppingMallPresenter(this))
    }
    override fun initViewId(): Int {
        return R.layout.act_shopping_mall
    }

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        onClink()
        // Runs after initAdapter because httpOk uses the lateinit listAdaper.
        presenter!!.shoppingList(page)
    }

    fun initView() {
        tvTitle.text = "时光商城"

    }

    fun onClink() {
        ivBack.setOnClickListener { finish() }
        tv_myshiguang.setOnClickListener {
            openActivity(BKDetailedAct::class.java)
        }
        refreshLayout.setOnRefreshListener {
            // httpOk hands the presenter's whole list to the adapter, so clearing it here makes
            // page 1 replace the old items rather than follow them.
            presenter!!.shoppingList.clear()
            page=1
            presenter!!.shoppingList(page)
        }
        refreshLayout.setOnLoadMoreListener {
            // The counter moves before the request; if page 3 fails, httpFile sets it back to 2.
            page++
            presenter!!.shoppingList(page)
        }

    }
    fun initAdapter() {
        RecyManager.setGridBase(activity, rl_shoppingList,2)
        listAdaper = object : BaseQuickAdapter<ShopList, BaseViewHolder>(
            R.layout.item_shoping_list,
            ArrayList()
        ) {
            override fun convert(helper: BaseViewHolder, dataBean: ShopList) {
                Glide.with(activity!!).load(dataBean.goods_pic)
                    .error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivShoppPic))
                helper.setText(R.id.tv_shoppTitle,dataBean.goods_title)
                helper.setText(R.id.tv_numbur,dataBean.need_score)
                // A stock of 0 switches the button to the grey "已兑完" style; any other count gets
                // the theme-coloured "立即兑换" style.
                if (dataBean.goods_number==0){
                    helper.getView<TextView>(R.id.tv_but).setBackgroundResource(R.drawable.bg_gray9_line_15)
                    helper.getView<TextView>(R.id.tv_but).setTextColor(resources.getColor(R.color.gray_9))
                    helper.getView<TextView>(R.id.tv_but).text="已兑完"
                }else{
                    helper.getView<TextView>(R.id.tv_but).setBackgroundResource(R.drawable.bg_theme_line_15)
                    helper.getView<TextView>(R.id.tv_but).setTextColor(resources.getColor(R.color.theme))
                    helper.getView<TextView>(R.id.tv_but).text="立即兑换"
                }
                // The click checks goods_number again instead of relying on the button style, so
                // sold-out goods only show a toast.
                helper.getView<LinearLayout>(R.id.ll_duihuan).setOnClickListener { 
                    if (dataBean.goods_number==0){
                        SmartToast.show("商品已兑完")
                    }else{
                        val bundle = Bundle()
                        bundle.putString("goods_id",dataBean.goods_id)
                        openActivity(BuyShopingAct::class.java,bundle)
                    }

                }
            }
        }
        rl_shoppingList.adapter = listAdaper

    }

    override fun httpFile(msg: String) {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Never drops below 1; a failed first-page load leaves page at 1.
        if (page > 1) page--
        SmartToast.error(msg)
    }
    override fun httpOk() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // The adapter takes the presenter's list as its data, and any change to that list shows
        // after the next notify.
        listAdaper!!.setNewData(presenter!!.shoppingList)
        listAdaper!!.notifyDataSetChanged()
        // The banner is set up again after every successful page, including load-more pages.
        setBunler()
    }

    fun setBunler() {
        myBanner.setBannerData(presenter!!.banes)
        myBanner.loadImage { banner, model, view, position ->
            Glide.with(activity!!).load(presenter!!.banes[position]!!.imgUrl).into(view as ImageView)
        }
        myBanner.setOnItemClickListener { banner, model, view, position ->
            if (!presenter!!.banes[position]!!.id.equals("")){
                val bundle = Bundle()
                bundle.putString("goods_id",presenter!!.banes[position]!!.id)
                openActivity(BuyShopingAct::class.java,bundle)

            }
        }
        myBanner.setPageTransformer(Transformer.Default);
    }
    /**
     * 接收event消息
     */
    @Subscribe
    fun onGetEventBus(event: String) {

    }

}
