/*
 * Shows one team member's profile page: avatar, blurred banner, counters, follow button, activity
 * records and a paged list of that member's posts, each with likes, reporting, sharing, pictures
 * or a video. The member id comes from the launching intent, and init builds both list adapters
 * before asking the presenter for page 1. The presenter answers through the view callbacks:
 * httpSetData fills the header and record list, httpSetList fills the posts, and httpFile reports
 * errors. Load-more raises the shared page counter and repeats the same request, while the follow
 * button toggles according to its own label text.
 */
package com.sybelix.kldao.mvp.activity.userinformation

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ActivityRecord
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.UserInfor
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.dialog.JuBaoPopup
import com.sybelix.kldao.dialog.SharePopup
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.utils.tools.BlurTransformation
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_user_information.*

class UserInformationAct : BaseMvpActivity<UserInformationView, UserInformationPresenter>(), UserInformationView {
    // Passes this activity as the view so the presenter can call back into it.
    override fun initPresenter(): UserInformationPresenter {
        return UserInformationPresenter(this)
    }

    // Adapter for the member's posts, built in initDynamic; it must exist before httpSetList runs.
    lateinit var dynamicList: BaseQuickAdapter<DynamicList, BaseViewHolder>
    // Adapter for the activity records, built in initAdapter before the first response reaches
    // setData.
    lateinit var csjlAdapter: BaseQuickAdapter<ActivityRecord, BaseViewHolder>
    // Id of the member being shown, read once in init and sent with every profile, follow and
    // unfollow request.
    var team_member_id: String = ""
    // Page sent to the presenter; it starts at 1, each load-more adds one, and httpFile takes one
    // back when a later page fails.
    var page: Int = 1

    // Last non-empty record list from setData; the record adapter compares row positions against
    // its size.
    var activity_record: MutableList<ActivityRecord> = ArrayList()


    // The intent must carry a bundle extra named "bundle", or the !! throws. Both adapters are
    // built before the first request, so callbacks never reach an uninitialised lateinit adapter.
    override fun init(savedInstanceState: Bundle?) {
        team_member_id = intent.getBundleExtra("bundle")!!.getString("team_member_id", "")
        initDynamic()
        initAdapter()
        initView()
        onClink()
        presenter.UserInfor(page, team_member_id, refreshLayout)
    }

    @SuppressLint("WrongConstant")
    fun initView() {
        initStatusBar(false, R.color.trans_0)
        tv_UserRight.text="个人主页"
        iv_UserBack.setOnClickListener {
            finish()
        }
        // Pull-to-refresh is off, so load-more is the only gesture that requests data again.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            page++
            presenter.UserInfor(page, team_member_id, refreshLayout)
        }

    }

    // Which request is sent depends only on the button's current label: "已关注" (already followed)
    // sends an unfollow, and any other text sends a follow.
    fun onClink() {
        tvButGZ.setOnClickListener {
            if (tvButGZ.text == "已关注") {
                presenter.cancelFollow(team_member_id)
            } else {
                presenter.follow(team_member_id)
            }

        }

    }


    fun initAdapter() {
        // Records use a vertical list whose rows show the activity name and time.
        RecyManager.setBaseVertical(activity, rv_csjl)
        csjlAdapter = object : BaseQuickAdapter<ActivityRecord, BaseViewHolder>(R.layout.item_csjl, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: ActivityRecord) {
                holder.setText(R.id.tv_csName, item.activity_name)
                holder.setText(R.id.tv_csTime, item.create_at)
                // Hides the divider under the last row. For example, with 3 records only position
                // 2 loses its line.
                if (holder.adapterPosition == activity_record.size - 1) {
                    holder.getView<TextView>(R.id.tv_line).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_line).visibility = View.VISIBLE
                }
            }

        }
        rv_csjl.adapter = csjlAdapter
    }


    // Shows the error and stops the load-more spinner whether or not a page was loading.
    override fun httpFile(msg: String) {
        SmartToast.error(msg)
        // A failed next page is requested again on the next load-more.
        if (refreshLayout.isLoading && page > 1) page--
        refreshLayout.finishLoadMore()
    }

    // setNewData replaces the whole post list with the response instead of appending to it.
    override fun httpSetList(data: MutableList<DynamicList>) {
        dynamicList.setNewData(data)
        dynamicList.notifyDataSetChanged()
    }

    override fun httpSetData(userInfor: UserInfor) {
        setData(userInfor)
        // Ends the load-more spinner once the profile has been drawn.
        refreshLayout.finishLoadMore()
    }

    // The button changes style only when the message exactly matches one of the two success texts;
    // any other message is just toasted.
    override fun flowwerOk(msg: String) {
        SmartToast.success(msg)
        if (msg == "关注成功") {
            tvButGZ.text = "已关注"
            tvButGZ.setBackgroundResource(R.drawable.bg_theme_line_15)
            tvButGZ.setTextColor(resources.getColor(R.color.theme))
        } else if (msg == "取消成功") {
            tvButGZ.text = "+ 关注"
            tvButGZ.setBackgroundResource(R.drawable.bg_theme_round_15)
            tvButGZ.setTextColor(resources.getColor(R.color.white))
        }
    }

    override fun juBaoOk() {
        SmartToast.success("举报成功！")
    }

    // Records are replaced only when the response has at least one, so an empty or null list keeps
    // the rows already shown.
    fun setData(userInfor: UserInfor) {
        if (userInfor.activity_record != null && userInfor.activity_record.size > 0) {
            csjlAdapter.setNewData(userInfor.activity_record)
            activity_record = userInfor.activity_record
        }

        // Falls back to the bundled head image when the avatar fails to load.
        Glide.with(activity).load(userInfor.team_member.headimgurl).error(R.mipmap.head).into(user_information_pic)

        Glide.with(this).load(userInfor.team_member.background)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(this, 10, 3)))
            .into(iv_userBunler)
        // Fall back to the blurred avatar when no background is set
        if (userInfor.team_member.background.length == 0) {
            Glide.with(this).load(userInfor.team_member.headimgurl)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(this, 10, 3)))
                .into(iv_userBunler)
        } else {
            Glide.with(this).load(userInfor.team_member.background)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(this, 10, 3)))
                .into(iv_userBunler)
        }
        user_inforName.text = userInfor.team_member.nickname
        user_inforCity.text = userInfor.team_member.city
        tv_jianciNum.text = userInfor.data.days
        tv_huodongNum.text = userInfor.data.activities
        tv_qinziTime.text = userInfor.data.total_time
        tv_guanzhuNum.text = userInfor.data.follow
        tv_fensiNum.text = userInfor.data.fans
        tv_dongtaiNum.text = userInfor.data.moment
        // The follow button is hidden when the member's mobile number matches the "phone" stored
        // locally, so a user cannot follow their own profile.
        if (userInfor.team_member.mobile == SharedUtil.get().getString("phone")) {
            tvButGZ.visibility = View.GONE
        } else {
            // Only status 1 switches the button to its followed style; any other value leaves it
            // as the layout defines it.
            if (userInfor.data.follow_status == 1) {
                tvButGZ.text = "已关注"
                tvButGZ.setBackgroundResource(R.drawable.bg_theme_line_15)
                tvButGZ.setTextColor(resources.getColor(R.color.theme))
            }
        }

    }

    fun initDynamic() {
        RecyManager.setBaseVertical(activity, rv_dongtai)
        dynamicList =
            object : BaseQuickAdapter<DynamicList, BaseViewHolder>(R.layout.item_dynamic_list, ArrayList()) {
                override fun convert(holder: BaseViewHolder, item: DynamicList) {
                    // Rows are recycled, so every view below is set again for each item, including
                    // its click listeners.
                    Glide.with(activity).load(item.headimgurl).error(R.mipmap.head).into(holder.getView(R.id.dynamicPic))
                    holder.setText(R.id.tv_dynamic_name, item.member_name)
                    holder.setText(R.id.tv_dynamic_time, item.create_at)
                    holder.setText(R.id.tv_dynamic_msg, item.content)
                    holder.setText(R.id.tv_give, item.like_num.toString())
                    // The like icon and count views are passed to the presenter so it can update
                    // this row in place after the request.
                    var ig_give = holder.getView<ImageView>(R.id.ig_give)
                    if (item.like_status == 0) {//0:未点赞,1:已点赞
                        ig_give.setImageResource(R.mipmap.icon_upvote)
                    } else {
                        ig_give.setImageResource(R.mipmap.icon_upvote_on)
                    }


                    holder.getView<RelativeLayout>(R.id.rl_setting).setOnClickListener {
                        var momentID = item.moment_id
                        // When the report popup closes, the presenter is sent the moment id
                        // captured for this row.
                        JuBaoPopup(activity).show(object : IPopupDismiss {
                            override fun onDismiss(label: Int) {
                                presenter.cancelJubao(momentID)
                            }
                        })
                    }
                    holder.getView<RelativeLayout>(R.id.rl_dump).setOnClickListener {
                        val bundle = Bundle()
                        // Opens another instance of this screen for the poster, passing their id
                        // under the same key init reads.
                        bundle.putString("team_member_id", item.member_id.toString())
                        openActivity(UserInformationAct::class.java, bundle)
                    }

                    holder.getView<LinearLayout>(R.id.ll_give).setOnClickListener {
                        presenter.activityLike(item, ig_give, holder.getView(R.id.tv_give))
                    }


                    //分享
                    holder.getView<LinearLayout>(R.id.ll_share).setOnClickListener {
                        // The post content is used as both the share title and the description.
                        var wxTitle = item.content
                        var wxContex = item.content
                        var wxUrl: String = item.share_url
                        SharePopup(activity, object : SharePopup.IShare {
                            override fun onShare(type: Int) {
                                when (type) {
                                    0 -> {
                                        var b =
                                            resources.getDrawable(R.mipmap.logo)
                                        val bitmap = (b as BitmapDrawable).bitmap
                                        // The app logo is scaled to 150×150 and used as the share
                                        // thumbnail; the popup's type (0 or 1) is passed straight
                                        // through to shareWeb.
                                        val smallBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                                        SharedUtil.get()
                                            .shareWeb(activity, wxUrl, wxTitle, wxContex, smallBitmap, 0)
                                    }
                                    1 -> {
                                        val b =
                                            resources.getDrawable(R.mipmap.logo)
                                        val bitmap = (b as BitmapDrawable).bitmap
                                        val smallBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                                        SharedUtil.get()
                                            .shareWeb(activity, wxUrl, wxTitle, wxContex, smallBitmap, 1)
                                    }

                                }
                            }

                        }).show()
                    }


                    var multi = item.multi

                    // Both media views start hidden, so a recycled row never shows the previous
                    // item's video or pictures.
                    holder.getView<JZVideoPlayerStandard>(R.id.mJC).visibility = View.GONE
                    holder.getView<RecyclerView>(R.id.rl_dynamic_pic).visibility = View.GONE
                    if (multi != null && multi.size > 0) {
                        // For type 1 only the first URL is used, as a video. Any other type treats
                        // every URL as a picture.
                        if (item.type_id == 1) {
                            val playerStandard = holder.getView<JZVideoPlayerStandard>(R.id.mJC)
                            playerStandard.visibility = View.VISIBLE
                            // Appends a snapshot processing query to the video URL so a still
                            // frame loads as the player thumbnail.
                            Glide.with(applicationContext)
                                .load(multi[0]+"?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto")
                                .into(playerStandard.thumbImageView)
                            playerStandard.setUp(multi[0], JZVideoPlayer.SCREEN_WINDOW_NORMAL, "")
                        } else {
                            val item_pic: RecyclerView = holder.getView(R.id.rl_dynamic_pic)
                            item_pic.visibility = View.VISIBLE
                            var LayoutId: Int = 0

                            // Three or more pictures use a 3-column grid with item_pic, and one or
                            // two use 2 columns with item_pic1. For example, 4 pictures give two
                            // rows of 3 and 1.
                            if (multi.size > 2) {
                                RecyManager.setGridBase(activity, item_pic, 3)
                                LayoutId = R.layout.item_pic
                            } else {
                                RecyManager.setGridBase(activity, item_pic, 2)
                                LayoutId = R.layout.item_pic1
                            }
                            RecyManager.setItemDecoration(item_pic, 5, 0, 5, 0)
                            var picAdapter: BaseQuickAdapter<String, BaseViewHolder> = object :
                                BaseQuickAdapter<String, BaseViewHolder>(LayoutId, ArrayList()) {
                                override fun convert(holder: BaseViewHolder, item: String) {
                                    // Appends a resize query so each picture loads at width 300;
                                    // on failure the head image is shown.
                                    Glide.with(activity).load(item + "?x-oss-process=image/resize,w_300").error(R.mipmap.head)
                                        .into(holder.getView(R.id.rivCoverPic))
                                    holder.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                                        val bundle = Bundle()
                                        // The tapped picture comes first, followed by the rest
                                        var s: MutableList<String> = ArrayList()
                                        s.add(item)
                                        // The tapped picture comes first and the rest keep their
                                        // order; for [a, b, c], tapping b gives [b, a, c]. Any
                                        // other entry equal to the tapped URL is left out.
                                        for (i in 0 until multi.size) {
                                            if (multi[i] != item) {
                                                s.add(multi[i])
                                            }
                                        }

                                        // Kotlin's ArrayList is java.util.ArrayList, so the cast
                                        // holds; the viewer gets the reordered list under "path".
                                        bundle.putStringArrayList("path", (s as java.util.ArrayList<String>?)!!)
                                        openActivity(PhotoAct::class.java, bundle)
                                    }
                                }

                            }
                            item_pic.adapter = picAdapter
                            // The grid is fed the post's own URL list.
                            picAdapter.setNewData(multi)

                        }
                    }
                    // The follow label inside each row is always hidden on this screen.
                    holder.getView<TextView>(R.id.tv_follow).visibility = View.GONE

                }
            }
        rv_dongtai.adapter = dynamicList

    }

    override fun initViewId(): Int {
        return R.layout.act_user_information
    }

    override fun onPause() {
        super.onPause()
        // Pauses any playing post video when the screen leaves the foreground.
        JZVideoPlayerStandard.goOnPlayOnPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases every video player when the activity is destroyed.
        JZVideoPlayerStandard.releaseAllVideos()
    }

}
