/*
 * Builds a screen with a title bar, an image banner, a row of text tabs and a vertical card list.
 * init runs the steps in a fixed order. It wires the clicks and the tab selection callback first,
 * then fills the card list and the tabs, then loads the banner. The tab labels come from the
 * presenter's textList. The tab views and the selection callback both look up labels by the same
 * position in that list.
 */
package com.sybelix.kldao.mvp.home.mind

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.BannerInfo
import com.sybelix.kldao.bean.MyAcitivity
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_home_mind.*

//首页 心灵工坊
class MindAct : BaseMvpActivity<IMindView, MindPresenter>(), IMindView {

    override fun initPresenter(): MindPresenter = MindPresenter(this)

    override fun initViewId(): Int = R.layout.act_home_mind

    // Assigned only in initAdapter; reading it before init has run throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: BaseQuickAdapter<MyAcitivity, BaseViewHolder>

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)

        findViewById<TextView>(R.id.tvTitle).text = "心灵工坊"
        // Runs before addTabText, so the selection callback is registered before any tab view is
        // added.
        onClick()

        initAdapter()
        addTabText()

        // The image loader below captures this list. Entries are added after the loader is
        // registered but before setBannerData, so by the time positions are requested they index
        // the three filled entries.
        val bannerInfoList = ArrayList<BannerInfo>()
        //banner
        banner.loadImage { xBanner, any, view, position ->
            var data = bannerInfoList[position]
            // The view inflated from layout_banner must be an ImageView or this cast throws. Glide
            // ties the load to this activity's lifecycle.
            Glide.with(getActivity()).load(data.imgUrl).into(view as ImageView)
        }
        //点击
        banner.setOnItemClickListener { banner, model, view, position -> }
        //数据
        var informBan = BannerInfo()
        informBan.imgUrl =
            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg5.iqilu.com%2Fc%2Fu%2F2019%2F0912%2F1568278147216.jpg&refer=http%3A%2F%2Fimg5.iqilu.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=f0a6ed5250707e0102d271ae47d33133"
        bannerInfoList.add(informBan)
        var informBan1 = BannerInfo()
        informBan1.imgUrl =
            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fi0.hdslb.com%2Fbfs%2Farticle%2Fb744c4268081ca32c99ba221a52d8aa1a6782527.png&refer=http%3A%2F%2Fi0.hdslb.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=8ee088dd1ee3610c3a3c4d8ec668bd02"
        bannerInfoList.add(informBan1)
        var informBan2 = BannerInfo()
        informBan2.imgUrl =
            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fnimg.ws.126.net%2F%3Furl%3Dhttp%253A%252F%252Fdingyue.ws.126.net%252FZpfmBXb7olLbJsdBlaSHfcbkOpSzVPvoT6jLHr3t9cvCY1629936232084compressflag.jpeg%26thumbnail%3D650x2147483647%26quality%3D80%26type%3Djpg&refer=http%3A%2F%2Fnimg.ws.126.net&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=c11a832fecdbf53c268f1eb1a5d92ee3"
        bannerInfoList.add(informBan2)
        // Passes the same list the loader reads, so banner positions 0 to 2 match bannerInfoList
        // indexes.
        banner.setBannerData(R.layout.layout_banner, bannerInfoList)
    }

    fun initAdapter() {
        // Ten default-constructed items give ten rows; convert never reads their fields.
        var acList = mutableListOf<MyAcitivity>(
            MyAcitivity(), MyAcitivity(), MyAcitivity(),
            MyAcitivity(), MyAcitivity(), MyAcitivity(),
            MyAcitivity(), MyAcitivity(), MyAcitivity(),
            MyAcitivity()
        )
        RecyManager.setBaseVertical(
            getActivity(),
            rcvContent
        )
        adapter =
            object : BaseQuickAdapter<MyAcitivity, BaseViewHolder>(
                R.layout.item_activity,
                acList
            ) {
                override fun convert(
                    holder: BaseViewHolder,
                    item: MyAcitivity
                ) {
                    // Every row shows the same home_top image in rivCover, whatever the item
                    // holds.
                    Glide.with(context).load(R.mipmap.home_top)
                        .into(holder.getView<ImageView>(com.sybelix.kldao.R.id.rivCover))
                }
            }
        rcvContent.adapter = adapter
    }

    fun addTabText() {
        // Tabs are added in textList order, so tab index i shows textList[i]. Repeated labels each
        // become a separate tab, giving ten tabs.
        for (tabText in presenter.textList) {
            var textView = TextView(getActivity())
            textView.text = tabText
            textView.gravity = Gravity.CENTER
            // setPadding takes pixels, so this is 20 px on each side, not 20 dp.
            textView.setPadding(20, 0, 20, 0)
            tab.addView(textView)
        }
    }

    fun onClick() {
        ivBack.setOnClickListener { finish() }
        llMore.setOnClickListener { }

        tab.configTabLayoutConfig {
            // tvText changes only for the initial selection that did not come from a click; later
            // taps leave it as it is. For example, if init selects index 0, then
            // selectIndexList.first() is 0 and tvText shows textList[0]. An empty selectIndexList
            // would make first() throw.
            onSelectIndexChange = { index, selectIndexList, fromClick, fromInit ->
                if (fromInit && !fromClick) {
                    findViewById<TextView>(R.id.tvText).text =
                        presenter.textList[selectIndexList.first()]
                }
            }
        }
    }
}
