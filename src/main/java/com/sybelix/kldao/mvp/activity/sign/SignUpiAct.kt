/*
 * Shows the sign-up details for one activity and an optional team, lets the user pick one package,
 * and submits the sign-up. init reads the ids from the intent, sets up the list and click
 * handlers, and asks the presenter for sign info. The presenter answers through httpSignData and
 * httpSetTeam, which fill the screen. The submit button checks that the agreement is ticked and a
 * package is picked, then takes the balance path or the WeChat pay path based on the price.
 * Selection state (goods_id, good_money, checkPossion) is shared between the list's click handlers
 * and the submit button.
 */
package com.sybelix.kldao.mvp.activity.sign

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.SignUpData
import com.sybelix.kldao.bean.SignUpGoods
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.registrationd.RegistrationdAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.act_sign_up.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements SignUpView so the presenter can call back into it with server data, pay parameters
 * and error messages.
 */
class SignUpiAct : BaseMvpActivity<SignUpView, SignUpPresenter>(), SignUpView {

    /**
     * Agreement state, kept by hand: the click listener flips it and writes it back so a second
     * tap can uncheck the button.
     */
    var chck = false
    var activity_id = 0
    var team_id = 0
    /**
     * -1 means no package is selected, and submit refuses to proceed while it holds.
     */
    var goods_id = -1
    /**
     * Price of the last package that was selected; 0.00 sends submit down the balance path.
     */
    var good_money = 0.00
    /**
     * Empty until setData runs, and the rule view ignores taps while it is empty.
     */
    var activity_rule_link=""
    /**
     * Replaced by the server list in setData; initButt walks this list to clear other selections.
     */
    var goodsList: MutableList<SignUpGoods> = ArrayList()
    lateinit var listAdaper: BaseQuickAdapter<SignUpGoods, BaseViewHolder>
    lateinit var signUpData: SignUpData
    /**
     * Adapter position of the last tapped package; initButt keeps only this item selected.
     */
    var checkPossion=0

    override fun initViewId(): Int {
        return R.layout.act_sign_up
    }

    override fun initPresenter(): SignUpPresenter {
        return SignUpPresenter(this)
    }

    /**
     * initView must run before signInfo because the ids come from the intent, and initAdapter must
     * run before setData because listAdaper is lateinit.
     */
    override fun init(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        initView()
        initAdapter()
        onClink()
        getPresenter().signInfo(activity_id,team_id)
    }

    fun initView() {
        // The !! throws if the intent has no "bundle" extra; a missing key falls back to 0.
        activity_id = intent.getBundleExtra("bundle")!!.getInt("activity_id", 0)
        team_id = intent.getBundleExtra("bundle")!!.getInt("team_id",0)
        tvTitle.text="报名详情"
    }

    fun onClink() {
        ivBack.setOnClickListener {
            finish()
        }
        singradiobutton.setOnClickListener {
            chck = !chck
            singradiobutton.isChecked = chck
        }
        signUserAgreement.setOnClickListener {  
            // Nothing opens while the agreement link is empty; HtmlPageAct gets type 0 and no url.
            if (AppSetting.agreement_link.isEmpty())return@setOnClickListener
            val bundle = Bundle()
            bundle.putInt("type", 0)
            openActivity(HtmlPageAct::class.java, bundle)
        }
        view5.setOnClickListener {
            if (activity_rule_link.isEmpty())return@setOnClickListener
            val bundle = Bundle()
            bundle.putInt("type", 4)
            bundle.putString("url",activity_rule_link)
            openActivity(HtmlPageAct::class.java, bundle)
        }
        tv_signGo.setOnClickListener {
            // Checks run in order: agreement first, then package selection, then price.
            if (!chck){
                SmartToast.show("需勾选用户协议！")
                return@setOnClickListener
            }
            if (goods_id==-1){
                SmartToast.show("请选择一个商品！")
                return@setOnClickListener
            }
            // Exact compare on the parsed price: a price of "0" gives 0.0 and calls signYue, while
            // "9.9" calls signZF.
            if (good_money==0.00){
                getPresenter().signYue(activity_id,goods_id,team_id) //报名余额
            }else{
                getPresenter().signZF(activity_id,goods_id,team_id) //报名支付
            }
        }

    }

    fun initAdapter() {
        RecyManager.setBaseVertical(getActivity(), rl_signList)
        // Starts with an empty list, and setData fills it once the presenter answers.
        listAdaper = object : BaseQuickAdapter<SignUpGoods, BaseViewHolder>(R.layout.item_sign_list, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: SignUpGoods) {
                holder.setText(R.id.tv_packageName, item.goods_name)
                holder.setText(R.id.tv_signMoney, item.price + "元套餐")
                Glide.with(getActivity()).load(item.image).error(R.mipmap.head).into(holder.getView<ImageView>(R.id.rv_pic1))
                Glide.with(getActivity()).load(item.detail).error(R.mipmap.head).into(holder.getView<ImageView>(R.id.iv_pic2))
                // Set on every bind from item.isButt, because recycled views would otherwise keep
                // the checked state of another item.
                holder.getView<RadioButton>(R.id.rb_butt).isChecked = item.isButt
                // Tapping the picture and tapping the radio button run the same toggle. Example:
                // item 0 is selected and the user taps item 2, so checkPossion becomes 2, item 2
                // turns on, goods_id takes its id, and initButt clears item 0.
                holder.getView<RoundedImageView>(R.id.rv_pic1).setOnClickListener {
                    checkPossion=holder.adapterPosition
                    item.isButt = !item.isButt
                    if (item.isButt){
                        goods_id=item.goods_id
                        good_money=item.price.toDouble()
                    }else{
                        // Deselecting brings back the "choose a package" prompt on submit.
                        goods_id=-1
                    } 
                    initButt()
                }
                holder.getView<RadioButton>(R.id.rb_butt).setOnClickListener {
                    checkPossion=holder.adapterPosition
                    item.isButt = !item.isButt
                    if (item.isButt){
                        goods_id=item.goods_id
                        good_money=item.price.toDouble()
                    }else{
                        goods_id=-1
                    }
                    initButt()
                }
                // Shows or hides the detail image; this state lives only in the view, not in the
                // item.
                holder.getView<TextView>(R.id.tv_gengduo).setOnClickListener {
                    if (holder.getView<ImageView>(R.id.iv_pic2).visibility==View.GONE){
                        holder.getView<ImageView>(R.id.iv_pic2).visibility=View.VISIBLE
                    }else{
                        holder.getView<ImageView>(R.id.iv_pic2).visibility=View.GONE
                    }

                }
            }
        }
        rl_signList.adapter = listAdaper
    }

    /**
     * Clears isButt on every item except checkPossion, then pushes the list and redraws so only
     * one radio button shows as checked.
     */
    fun initButt(){
        for (i in 0 until goodsList.size){
            if (i!=checkPossion) goodsList[i].isButt=false
        }
        listAdaper.setDiffNewData(goodsList)
        listAdaper.notifyDataSetChanged()
    }


    override fun httpSignData(signUpData: SignUpData) {
        // Stored for setData, which reads detail, team_member and goods from it.
        this.signUpData=signUpData
        setData()
    }

    @Throws(JSONException::class)
    override fun httpSignZF(jsonObject: JSONObject) {
        val req = PayReq()
        req.appId = jsonObject.getString("appid")
        req.partnerId = jsonObject.getString("partnerid")
        req.prepayId = jsonObject.getString("prepayid")
        req.nonceStr = jsonObject.getString("noncestr")
        req.timeStamp = jsonObject.getString("timestamp")
        req.sign = jsonObject.getString("sign")
        req.packageValue = "Sign=WXPay"
        if (MyConstant.wxapi == null) {
            MyConstant.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        }
        MyConstant.wxapi?.sendReq(req)
    }

    /**
     * Shows the presenter's error message as an error toast.
     */
    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    @Throws(JSONException::class)
    override fun httpSetTeam(teamDetail: JSONObject) {
        // The team block stays hidden when no team_id came with the intent.
        if (team_id==0)return
        rl_teamBaoming.visibility=View.VISIBLE
        Glide.with(this).load(teamDetail.getString("logo")).error(R.mipmap.head).into(rivTeamPic)
        tv_teamName.text=teamDetail.getString("team_name")
        tv_teamCity.text=teamDetail.getString("city_name")
        // For example, sign_nums 3 and member_limit 5 display as "…|家庭：3/5".
        tv_teammsg.text="团长："+teamDetail.getString("monitor_name")+"|"+"家庭："+teamDetail.getInt("sign_nums")+"/"+teamDetail.getInt("member_limit")
    }

    /**
     * Balance sign-up succeeded, so the registration screen opens.
     */
    override fun yueOk() {
        openActivity(RegistrationdAct::class.java)
    }

    /**
     * Must run after httpSignData has set signUpData, or the lateinit access throws.
     */
    @SuppressLint("SetTextI18n")
    fun setData() {
        //赛事封面图
        Glide.with(this).load(signUpData.detail.banner_image).error(R.mipmap.head).into(iv_sign_Bunler)
        //赛事名称
        tv_sign_msg.text=signUpData.detail.activity_name
        //赛事时间
        tv_sign_time.text= DateUtils.getDate(signUpData.detail.start_date,DateUtils.PATTERN_YMD) +"~"+ DateUtils.getDate(signUpData.detail.end_date,DateUtils.PATTERN_YMD)
        //报名人数
        tv_sign_men.text=signUpData.detail.sign_nums
        //赛事链接
        activity_rule_link=signUpData.detail.activity_rule_link
        //赛事报名用户头像，最多显示5个
        val teamMember=signUpData.team_member
        // Avatars at indexes 0 to 4 go to the five image views, and any further members are
        // skipped; iv_ing appears only when a fifth member exists.
        if (teamMember!=null && teamMember.size>0){
            for (num in teamMember.indices){
                when (num) {
                    0 -> {
                        sign_user_pic1.visibility=View.VISIBLE
                        Glide.with(this).load(teamMember[num].headimgurl).error(R.mipmap.head).into(sign_user_pic1)
                    }
                    1 -> {
                        sign_user_pic2.visibility=View.VISIBLE
                        Glide.with(this).load(teamMember[num].headimgurl).error(R.mipmap.head).into(sign_user_pic2)
                    }
                    2 -> {
                        sign_user_pic3.visibility=View.VISIBLE
                        Glide.with(this).load(teamMember[num].headimgurl).error(R.mipmap.head).into(sign_user_pic3)
                    }
                    3 -> {
                        sign_user_pic4.visibility=View.VISIBLE
                        Glide.with(this).load(teamMember[num].headimgurl).error(R.mipmap.head).into(sign_user_pic4)
                    }
                    4 -> {
                        sign_user_pic5.visibility=View.VISIBLE
                        Glide.with(this).load(teamMember[num].headimgurl).error(R.mipmap.head).into(sign_user_pic5)
                        iv_ing.visibility=View.VISIBLE
                    }
                }
            }
        }

        //赛事规则说明
        tv_sign_gz.text=signUpData.detail.activity_rule_desc
        //可选套餐
        goodsList=signUpData.goods
        // goodsList now holds the server list that initButt walks when the selection changes.
        listAdaper.setNewData(goodsList)

    }

    override fun onDestroy() {
        // Matches the register call in init, so events stop reaching this finished screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    //收到refreshBlance事件后打开RegistrationdAct
    @Subscribe
    fun onGetEventBus(event: String) {
        // Any String event reaches this method, and only "refreshBlance" acts; it opens the same
        // screen as yueOk.
        if (event == "refreshBlance") {
            openActivity(RegistrationdAct::class.java)
        }
    }

}
