/*
 * Shows a paged list of members, either follows or fans, and lets the user follow or unfollow each
 * row. The screen requests a page from the presenter with videoListMy, passing the type plus one.
 * The presenter returns rows through setVideoData, which fills the adapter and stops the refresh
 * and load-more spinners. videoType and pageNum are shared state. The intent bundle, a tab drag, a
 * refresh and a load-more all set them before a request, and a refresh or tab switch also clears
 * the presenter's list.
 */
package com.sybelix.kldao.mvp.video.user_home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.angcyo.tablayout.DslTabLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.TeamMembers
import com.sybelix.kldao.bean.VideoUser
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_video_user_home.*

/**
 * Des：用户主页的关注和粉丝列表
 */
class UserHomeAct : BaseMvpActivity<IUserHomeView, UserHomePresenter>(),IUserHomeView {
    override fun initViewId(): Int {
        return R.layout.act_video_user_home
    }

    override fun initPresenter(): UserHomePresenter {      //实例化业务处理对象
        return UserHomePresenter(this)
    }
    // Also the tab index. The list type sent to the presenter is videoType + 1, so 0 becomes 1 and
    // 1 becomes 2.
    var videoType = 0 //列表类型，0我的关注 1我的粉丝
    // Page counter that starts at 1. A refresh or tab switch resets it to 1, and each load-more
    // increments it before its request.
    var pageNum = 1

    // initAdapter must run before any setVideoData call, because teamlistAdaper is lateinit.
    override fun init(savedInstanceState: Bundle?) {
        initAdapter()
        onClick()
        // If the bundle or its "type" key is missing, the type stays 0.
        if (getIntent().getBundleExtra("bundle") != null) {
            videoType = getIntent().getBundleExtra("bundle").getInt("type", 0)
        }
        // The tab listener reloads only on fromUser callbacks, so the first page is requested
        // explicitly below.
        findViewById<DslTabLayout>(R.id.tabTop).setCurrentItem(videoType)
        presenter.videoListMy(videoType + 1, pageNum, refreshLayoutFan) //请求我的关注或粉丝列表
        if (videoType == 0) {
            tvTitle.text = "我的关注"
        } else {
            tvTitle.text = "我的粉丝"
        }
    }
    /**
     * 设置列表数据
     */
    override fun setVideoData(videoList: MutableList<TeamMembers>){
        // setNewData replaces every row, so each call must carry all rows loaded so far, not only
        // the newest page.
        teamlistAdaper.setNewData(videoList)
        teamlistAdaper.notifyDataSetChanged() //刷新数据
        if (videoList.size == 0) {
            teamlistAdaper.setEmptyView(emptyView)
        }
        // Both spinners are closed on every result, whether it came from a refresh or a load-more.
        refreshLayoutFan.finishRefresh()
        refreshLayoutFan.finishLoadMore()
    }
    /**
     * 网络回调
     */
    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    /**
     * 关注操作成功
     */
    override fun flowwerOk(msg: String) {
        SmartToast.success(msg)
    }
    override fun setUserInfo(videoUser: VideoUser) {
    }
    /**
     * 团队队员列表
     */
    lateinit var teamlistAdaper: BaseQuickAdapter<TeamMembers, BaseViewHolder>
    // Each row binds the avatar, the nickname and a tap that opens the member's profile. It also
    // binds a follow button whose style and action depend on follow_status.
    fun initAdapter() {
        RecyManager.setBaseVertical(getActivity(), rl_teamList)
        teamlistAdaper =
            object : BaseQuickAdapter<TeamMembers, BaseViewHolder>(R.layout.item_home_monitor, ArrayList()) {
                override fun convert(holder: BaseViewHolder, item: TeamMembers) {
                    Glide.with(context)
                        .load(item.headimgurl)
                        .error(R.mipmap.head)
                        .into(holder.getView<ImageView>(R.id.iv_head))
                    holder.setText(R.id.tv_user_name, item.nickname)
                    //跳转用户
                    holder.getView<View>(R.id.iv_right)
                    // Passes the row's member_id to UserInformationAct under "team_member_id".
                    holder.getView<LinearLayout>(R.id.ll_TeamHeadAll).setOnClickListener {
                        var bundle = Bundle()
                        bundle.putString("team_member_id", item.member_id)
                        openActivity(UserInformationAct::class.java,bundle)

                    }
                    // Rows are recycled, so visibility, text, colour and background are all set on
                    // every bind.
                    holder.getView<TextView>(R.id.tv_guanzhu).visibility=View.VISIBLE
                    // A follow_status of 1 shows the outlined "followed" style. Any other value
                    // shows the add-follow style.
                    if (item.follow_status==1){
                        holder.getView<TextView>(R.id.tv_guanzhu).text="已关注"
                        holder.getView<TextView>(R.id.tv_guanzhu).setTextColor(getActivity().resources.getColor(R.color.theme))
                        holder.getView<TextView>(R.id.tv_guanzhu).setBackgroundResource(R.drawable.bg_theme_line_15)
                    }
                    else{
                        holder.getView<TextView>(R.id.tv_guanzhu).text="+关注"
                        holder.getView<TextView>(R.id.tv_guanzhu).setTextColor(getActivity().resources.getColor(R.color.white))
                        holder.getView<TextView>(R.id.tv_guanzhu).setBackgroundResource(R.drawable.bg_theme_round_15)
                    }
                    // Compares the row's id with the stored member_id, which defaults to "0". Both
                    // must be numeric strings, because toInt throws otherwise. If they match, the
                    // row is the current user and its button is hidden.
                    if (item.member_id.toInt()==SharedUtil.get().getString("member_id","0").toInt()){
                        holder.getView<TextView>(R.id.tv_guanzhu).visibility=View.GONE
                    }else{
                        holder.getView<TextView>(R.id.tv_guanzhu).visibility=View.VISIBLE
                        holder.getView<TextView>(R.id.tv_guanzhu).setOnClickListener {

                            // follow_status is read at click time, and its value then picks
                            // cancelFollow or follow.
                            if (item.follow_status==1){
                                //点击取消关注
                                presenter.cancelFollow(item.member_id,holder.getView<TextView>(R.id.tv_guanzhu),item)
                            }
                            else{
                                //点击添加关注
                                presenter.follow(item.member_id,holder.getView<TextView>(R.id.tv_guanzhu),item)

                            }
                        }
                    }
                }
            }
        rl_teamList.adapter = teamlistAdaper
    }

    //***************************点击事件*******************************
    fun onClick() {
        // 返回
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        /**
         * 切换选中的索引
         * @param index Int
         * @param selectIndexList List<Int>
         * @param fromClick Boolean 是否是点击回调
         * @param fromUser Boolean 是否是用户操作回调(click[fromClick],drag)
         */
        findViewById<DslTabLayout>(R.id.tabTop).configTabLayoutConfig {
            // Reloads only for user changes that are not clicks, which per the flags above means a
            // drag. The selected index becomes the new type.
            setOnSelectIndexChange { _, selectIndexList, fromClick, fromUser ->
                if (fromUser && !fromClick) {
                    videoType = selectIndexList.first()
                    //清空数据
                    presenter.getOpusList().clear()
                    //请求最新数据
                    pageNum = 1
                    refreshLayoutFan.setEnableLoadMore(true)
                    if (videoType == 0) {
                        presenter.videoListMy(1, pageNum, refreshLayoutFan) //请求我的关注
                        tvTitle.text = "我的关注"
                    } else {
                        presenter.videoListMy(2, pageNum, refreshLayoutFan) //请求我的粉丝
                        tvTitle.text = "我的粉丝"
                    }
                }
            }
        }
        /**
         * 刷新监听listener
         */
        refreshLayoutFan.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // Pull-to-refresh clears the presenter's list and restarts at page 1 for the
                // current type.
                presenter.getOpusList().clear()
                pageNum = 1
                if (videoType == 0) {
                    presenter.videoListMy(1, pageNum, refreshLayoutFan) //请求我的关注
                } else {
                    presenter.videoListMy(2, pageNum, refreshLayoutFan) //请求我的粉丝
                }
            }
        })
        /**
         * 加载更多监听listener
         */
        refreshLayoutFan.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page advances before the request, so after page 1 the next call asks for
                // page 2.
                pageNum++
                if (videoType == 0) {
                    presenter.videoListMy(1, pageNum, refreshLayoutFan) //请求我的关注
                } else {
                    presenter.videoListMy(2, pageNum, refreshLayoutFan) //请求我的粉丝
                }

            }
        })
    }

    /**
     * 获取空数据布局
     */
    private val emptyView: View
        get() {
            // Inflated against rl_teamList without attaching, so the adapter can own the view. A
            // new view is built on every access.
            val view =
                layoutInflater.inflate(R.layout.layout_empty, rl_teamList, false)
            view.findViewById<View>(R.id.view).visibility = View.VISIBLE
            return view
        }
    /**
     * 获取加载中布局
     */
    private val loadingView: View
        get() {
            val view =
                layoutInflater.inflate(R.layout.layout_loading, rl_teamList, false)
            view.findViewById<View>(R.id.view).visibility = View.VISIBLE
            return view
        }
}
