/*
 * Shows one member's profile page. init reads team_member_id from the launching intent, builds the
 * check-in and posts list adapters, wires the views, and then asks the presenter for the profile
 * and the check-in list. The presenter answers through the MyInforView callbacks, which fill the
 * header, the two lists and the follow button. The page and loadingMore fields are shared by the
 * load-more listener and the success and failure callbacks, so a failed page request rolls the
 * page counter back. A tab bar picks which of the two lists is visible, and video playback follows
 * the activity lifecycle.
 */
package com.sybelix.kldao.mvp.activity.myinfor

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZVideoPlayerStandard

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.MyDaka
import com.sybelix.kldao.bean.UserInfor
import com.sybelix.kldao.dialog.SharePopup
import com.sybelix.kldao.mvp.activity.ActivityDetailsAct
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.BlurTransformation
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_my_infor.*

class MyInforAct : BaseMvpActivity<MyInforView, MyInforPresenter>(), MyInforView {
    // Called by the base activity to create the presenter, which receives this activity as its
    // view for all result callbacks.
    override fun initPresenter(): MyInforPresenter {
        return MyInforPresenter(this)
    }

    // Id of the member whose profile is shown, or an empty string when the bundle lacks the key;
    // it is set in init before any presenter call and is reused by the follow and cancel-follow
    // requests.
    var team_member_id = ""
    // The adapters are built before initView and onClink, so both lists already have adapters when
    // the first results arrive; the first profile request uses page 1.
    override fun init(savedInstanceState: Bundle?) {
        // The !! throws when the activity is started without a "bundle" extra.
        val bundle = intent.getBundleExtra("bundle")!!
        team_member_id = bundle.getString("team_member_id", "")
        initDynamic()
        initDaka()
        initView()
        onClink()
        presenter.UserInfor(page, team_member_id,refreshLayout)
        presenter.myDaka()
        // Selects tab index 1 (posts) to match the starting value of type_activity.
        tabTop.setCurrentItem(type_activity)
    }

    // Index of the selected tab: 0 shows the check-in list and 1 shows the posts list; the
    // load-more listener fetches only while it is 1.
    var type_activity = 1

    fun initView() {
        initStatusBar(false, R.color.trans_0)
        tv_UserRight.text = "个人主页"
        iv_UserBack.setOnClickListener {
            finish()
        }
        // Pull-to-refresh is off, so new data arrives only through load-more at the bottom of the
        // list.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            // loadingMore is set and the page is increased before the request, so httpFile can
            // undo the change: page 1 becomes 2, and a failure returns it to 1.
            if (type_activity == 1) {
                loadingMore = true
                page += 1
                presenter.UserInfor(page, team_member_id,refreshLayout)
            }else{
                // On the check-in tab no request is made, and the footer is closed right away so
                // its spinner does not stay visible.
                refreshLayout.finishLoadMore()
            }
        }
    }

    fun onClink() {
        tvButGZ.setOnClickListener {
            // The button's current text picks the request; flowwerOk sets that text after a
            // successful follow or cancel.
            if (tvButGZ.text.equals("已关注")) {
                presenter.cancelFollow(team_member_id)
            } else {
                presenter.follow(team_member_id)
            }
        }
        tabTop.configTabLayoutConfig {
            onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromClick ->
                if (fromClick && !reselect) {
                    type_activity = selectIndexList.first()
                    when (type_activity) {
                        0 -> {
                            rv_myDaka.visibility = View.VISIBLE
                            rv_dongtai.visibility = View.GONE
                        }
                        1 -> {
                            rv_myDaka.visibility = View.GONE
                            rv_dongtai.visibility = View.VISIBLE
                        }

                    }

                }

            }
        }
    }

    override fun initViewId(): Int {
        return R.layout.act_my_infor
    }

    // Failure callback: shows the message, and if a load-more was in progress, lowers page so the
    // next attempt asks for the same page again; finishLoadMore runs in every case so the footer
    // stops.
    override fun httpFile(msg: String?) {
        SmartToast.error(msg)
        if (loadingMore) {
            page--
            loadingMore = false
        }
        refreshLayout.finishLoadMore()
    }


    // Page number of the posts request; it starts at 1 and is increased only by the load-more
    // listener.
    var page: Int = 1
    private var loadingMore = false
    // Replaces the posts adapter's items with the received list.
    override fun httpSetList(list: MutableList<DynamicList>) {
        dynamicList.setNewData(list)
        dynamicList.notifyDataSetChanged()
    }

    // Success callback for the profile request: fills the header, clears loadingMore so a later
    // failure does not lower page, and closes the load-more footer.
    override fun httpSetData(userInfor: UserInfor) {
        setData(userInfor)
        loadingMore = false
        refreshLayout.finishLoadMore()
    }

    // Only an exact match with one of the two success messages restyles the button; any other
    // message only shows the toast.
    override fun flowwerOk(msg: String) {
        SmartToast.success(msg)
        if (msg.equals("关注成功")) {
            tvButGZ.text = "已关注"
            tvButGZ.setBackgroundResource(R.drawable.bg_theme_line_15)
            tvButGZ.setTextColor(resources.getColor(R.color.theme))
        } else if (msg.equals("取消成功")) {
            tvButGZ.text = "+ 关注"
            tvButGZ.setBackgroundResource(R.drawable.bg_theme_round_15)
            tvButGZ.setTextColor(resources.getColor(R.color.white))
        }
    }

    // An empty result leaves the items already shown unchanged.
    override fun httpDakaOk(list: MutableList<MyDaka>) {
        if (list.size > 0) {
            dakaList.setNewData(list)
            dakaList.notifyDataSetChanged()
        }
    }

    // Fills the header from userInfor.team_member and the counters from userInfor.data; the avatar
    // falls back to the head image when loading fails.
    fun setData(userInfor: UserInfor) {
        Glide.with(getActivity()).load(userInfor.team_member.headimgurl)
            .error(R.mipmap.head).into(user_information_pic)

        // A later Glide load into the same iv_userBunler replaces this request, so the branch
        // below decides the final background.
        Glide.with(this)
            .load(userInfor.team_member.background)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(this, 10, 3)))
            .into(iv_userBunler)
        // Without a background image the blurred avatar is shown instead
        if (userInfor.team_member.background.isEmpty()) {
            Glide.with(this).load(userInfor.team_member.headimgurl).apply(
                RequestOptions.bitmapTransform(
                    BlurTransformation(
                        this,
                        10,
                        3
                    )
                )
            ).into(iv_userBunler)
        } else {
            Glide.with(this).load(userInfor.team_member.background).apply(
                RequestOptions.bitmapTransform(
                    BlurTransformation(
                        this,
                        10,
                        3
                    )
                )
            ).into(iv_userBunler)
        }

        // The counters are shown as the strings they arrive as, without formatting.
        user_inforName.text = userInfor.team_member.nickname
        user_inforCity.text = userInfor.team_member.city
        tv_jianciNum.text = userInfor.data.days
        tv_huodongNum.text = userInfor.data.activities
        tv_qinziTime.text = userInfor.data.total_time
        tv_guanzhuNum.text = userInfor.data.follow
        tv_fensiNum.text = userInfor.data.fans
        tv_dongtaiNum.text = userInfor.data.moment
        // The follow button is hidden after every profile load.
        tvButGZ.visibility = View.GONE
    }

    // Adapter for the check-in list; it is lateinit and assigned in initDaka, which init runs
    // before any request is sent.
    lateinit var dakaList: BaseQuickAdapter<MyDaka, BaseViewHolder>
    fun initDaka() {
        RecyManager.setBaseVertical(getActivity(), rv_myDaka)
        dakaList = object : BaseQuickAdapter<MyDaka, BaseViewHolder>(
            R.layout.item_my_daka,
            arrayListOf()
        ) {
            // Binds one check-in row: cover image, name, sign count, date range and total time.
            override fun convert(helper: BaseViewHolder, item: MyDaka) {
                Glide.with(getActivity()).load(item.banner_image)
                    .error(R.mipmap.head).into(helper.getView(R.id.rivCoverPic))
                helper.setText(R.id.tv_title, item.activity_name)
                helper.setText(R.id.tv_num, item.signs.toString())
                // Formats the start and end dates with PATTERN_YMD, joins them with "~" and puts
                // the label in front.
                helper.setText(
                    R.id.tv_time,
                    "活动时间：" + DateUtils.getDate(
                        item.start_date,
                        DateUtils.PATTERN_YMD
                    ) + "~" + DateUtils.getDate(item.end_date, DateUtils.PATTERN_YMD)
                )
                // Tapping the cover opens ActivityDetailsAct with the row's activity_id passed as
                // an Int.
                helper.getView<RoundedImageView>(R.id.rivCoverPic).setOnClickListener {
                    val activity_id = item.activity_id
                    var bundle = Bundle()
                    bundle.putInt("activity_id", activity_id)
                    openActivity(ActivityDetailsAct::class.java, bundle)
                }
                helper.setText(R.id.tv_allTime, item.total_time)
            }

        }
        rv_myDaka.adapter = dakaList
    }

    // Adapter for the posts list; it is assigned in initDynamic, which init runs first.
    lateinit var dynamicList: BaseQuickAdapter<DynamicList, BaseViewHolder>

    fun initDynamic() {
        RecyManager.setBaseVertical(getActivity(), rv_dongtai)
        dynamicList = object : BaseQuickAdapter<DynamicList, BaseViewHolder>(
            R.layout.item_dynamic_list,
            arrayListOf()
        ) {
            // Binds one post row: author, time, text, likes, city, follow label, media, and the
            // click handlers for author, like and share.
            override fun convert(helper: BaseViewHolder, item: DynamicList) {
                Glide.with(getActivity()).load(item.headimgurl)
                    .error(R.mipmap.head).into(helper.getView(R.id.dynamicPic))
                helper.setText(R.id.tv_dynamic_name, item.member_name)
                helper.setText(R.id.tv_dynamic_time, item.create_at)
                helper.setText(R.id.tv_dynamic_msg, item.content)
                helper.setText(R.id.tv_give, item.like_num.toString())
                // The city label is hidden when city_name is empty and shown with the text
                // otherwise.
                if (item.city_name.isEmpty()) {
                    helper.getView<TextView>(R.id.tv_city).visibility = View.GONE
                } else {
                    helper.getView<TextView>(R.id.tv_city).visibility = View.VISIBLE
                    helper.setText(R.id.tv_city, item.city_name)
                }
                val ig_give = helper.getView<ImageView>(R.id.ig_give)
                // like_status 0 shows the plain icon, and any other value shows the "on" icon.
                if (item.like_status == 0) {
                    ig_give.setImageResource(R.mipmap.icon_upvote)
                } else {
                    ig_give.setImageResource(R.mipmap.icon_upvote_on)
                }
                //                    0表示未关注 1表示已关注
                if (item.follow_status == 0) {
                    helper.setText(R.id.tv_follow, "+ 关注")
                } else {
                    helper.setText(R.id.tv_follow, "已关注")
                }
                //用户信息跳转
                helper.getView<RelativeLayout>(R.id.rl_dump).setOnClickListener {
                    val member_id = item.member_id
                    var bundle = Bundle()
                    bundle.putString("team_member_id", member_id.toString())
                    openActivity(MyInforAct::class.java,bundle)
                }

                helper.getView<LinearLayout>(R.id.ll_give).setOnClickListener {
                    // The presenter gets the item together with the icon and count views, so it
                    // can update the like state in place.
                    presenter.activityLike(
                        item,
                        ig_give,
                        helper.getView<TextView>(R.id.tv_give)
                    )
                }
                // Both popup positions share the same url, title and content with the logo scaled
                // to 150x150; they differ only in the last argument to shareWeb, and any other
                // position does nothing.
                helper.getView<LinearLayout>(R.id.ll_share).setOnClickListener {
                    val wxTitle = item.content
                    val wxContex = item.content
                    val wxUrl = item.share_url

                    val sharePopup = SharePopup(
                        getActivity(),
                        object : SharePopup.IShare {
                            override fun onShare(position: Int) {
                                when (position) {
                                    0 -> {
                                        val drawable =
                                            resources.getDrawable(R.mipmap.logo) as BitmapDrawable?
                                        val bitmap = drawable!!.bitmap
                                        val myBitmap =
                                            Bitmap.createScaledBitmap(bitmap, 150, 150, true)

                                        SharedUtil.get()
                                            .shareWeb(
                                                getActivity(),
                                                wxUrl,
                                                wxTitle,
                                                wxContex,
                                                myBitmap,
                                                0
                                            )
                                    }
                                    1 -> {
                                        val drawable =
                                            resources.getDrawable(R.mipmap.logo) as BitmapDrawable?
                                        val bitmap = drawable!!.bitmap
                                        val myBitmap =
                                            Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                                        SharedUtil.get()
                                            .shareWeb(
                                                getActivity(),
                                                wxUrl,
                                                wxTitle,
                                                wxContex,
                                                myBitmap,
                                                1
                                            )
                                    }
                                }
                            }
                        }
                    )
                    sharePopup.show()
                }
                // Rows are recycled, so both media views are hidden first and only the one that
                // matches this item is shown again; otherwise a reused row would keep the previous
                // item's video or images.
                helper.getView<JZVideoPlayerStandard>(R.id.mJC).visibility = View.GONE
                helper.getView<RecyclerView>(R.id.rl_dynamic_pic).visibility = View.GONE
                if (item.multi != null && item.multi.size > 0) {
                    // When type_id is 1, the first multi entry is both the thumbnail source and
                    // the playback URL; any other type shows every entry as an image.
                    if (item.type_id == 1) {//视频
                        var mJC = helper.getView<JZVideoPlayerStandard>(R.id.mJC)
                        mJC.visibility = View.VISIBLE
                        // The thumbnail is loaded from the video URL with a processing query added
                        // to it.
                        Glide.with(applicationContext)
                            .load(item.multi[0] + "?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto")
                            .into(mJC.thumbImageView)
                        mJC.setUp(item.multi[0], JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "")
                    } else {                                                        //图片
                        helper.getView<RecyclerView>(R.id.rl_dynamic_pic).visibility =
                            View.VISIBLE
                        var layout = 0
                        var rv = helper.getView<RecyclerView>(R.id.rl_dynamic_pic)
                        // More than two images use a 3-column grid with item_pic; one or two use a
                        // 2-column grid with item_pic1. For example, 4 images give a 3-column
                        // grid.
                        if (item.multi.size > 2) {
                            RecyManager.setGridBase(getActivity(), rv, 3)
                            layout = R.layout.item_pic
                        } else {
                            RecyManager.setGridBase(getActivity(), rv, 2)
                            layout = R.layout.item_pic1
                        }
                        RecyManager.setItemDecoration(
                            rv, 5, 0, 5, 0
                        )
                        // A new nested adapter is created on each bind, so the image grid always
                        // shows the current item's multi list.
                        var adapter = object :
                            BaseQuickAdapter<String, BaseViewHolder>(layout, arrayListOf()) {
                            override fun convert(helper: BaseViewHolder, pic: String) {
                                // The grid loads each image URL with a resize query added, while
                                // the click below passes the plain URLs to the viewer.
                                Glide.with(getActivity()).load(
                                    pic + "?x-oss-process=image/resize,w_300"
                                )
                                    .error(R.mipmap.head).into(helper.getView(R.id.rivCoverPic))
                                // Builds the viewer list with the tapped image first and the rest
                                // in order, leaving out entries equal to it: for multi [a, b, c],
                                // tapping b gives [b, a, c].
                                helper.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                                    var bundle = Bundle()
                                    var strings = arrayListOf(pic)
                                    for (s in 0 until item.multi.size) {
                                        if (!item.multi[s].equals(pic)) {
                                            strings.add(item.multi[s])
                                        }
                                    }
                                    bundle.putStringArrayList("path", strings)
                                    openActivity(PhotoAct::class.java, bundle)
                                }
                            }

                        }
                        rv.adapter = adapter
                        adapter.setNewData(item.multi)
                    }
                }
//                是自己自动隐藏
                if (item.member_id == Integer.parseInt(
                        SharedUtil.get().getString("member_id", "0")
                    )
                ) {
                    // The stored member_id (default "0") is compared with the post's author, and
                    // the follow label is hidden on the viewer's own posts.
                    helper.getView<TextView>(R.id.tv_follow).visibility = View.GONE
                }
            }

        }
        rv_dongtai.adapter = dynamicList
    }

    // Inflates layout_empty using the list as parent for layout parameters only, without attaching
    // it.
    private fun getEmptyView(view: RecyclerView): View {
        val view: View = layoutInflater.inflate(R.layout.layout_empty, view, false)
        return view
    }

    // Pauses any playing video when the page leaves the foreground.
    override fun onPause() {
        super.onPause()
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    // Releases all video players when the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        JZVideoPlayerStandard.releaseAllVideos()
    }

}
