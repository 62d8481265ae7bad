/*
 * Shows one team's daily summary for a chosen date and links to that team's other screens. init
 * reads team_id from the intent's "bundle" extra, sets dakaTime to today and asks the presenter to
 * load the summary. The presenter answers through dakaOk with a JSON string or through httpFile
 * with a message. dakaOk fills the screen and stores activity_id for the invitation button.
 * Picking a date, or returning from request 88, loads the summary again for the current dakaTime.
 */
package com.sybelix.kldao.mvp.activity.administration

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.dakamx.DakaMXAct
import com.sybelix.kldao.mvp.activity.invitation.InvitationActivityAct
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import com.sybelix.kldao.mvp.activity.teamseting.TeamSetingHeadAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.BlurTransformation
import com.sybelix.kldao.utils.tools.DateUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class AdministrationAct : BaseMvpActivity<AdministrationView, AdministrationPresenter>(), AdministrationView {
    /**
     * Read once in init, which throws through !! when the "bundle" extra is absent; it is sent
     * with every request and forwarded screen.
     */
    var team_id: Int = 0
    var page: Int = 1
    var activity_id = 0




    override fun initPresenter(): AdministrationPresenter {
        return AdministrationPresenter(this)
    }

    /**
     * Listeners are wired before dakaTime is set, and dakaTime must be set before the first
     * request because the request and later reloads send it.
     */
    override fun init(savedInstanceState: Bundle?) {
        val bundle = intent.getBundleExtra("bundle")
        team_id = bundle!!.getInt("team_id", 0);
        initView()
        initAdapter()
        onClink()
        dakaTime = DateUtils.getDate(DateUtils.PATTERN_YMD);
        presenter.shangchuan(team_id, dakaTime)
    }

    fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "团队管理"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    fun onClink() {
        findViewById<RelativeLayout>(R.id.rl_dakaMingxi).setOnClickListener {
            val bundle = Bundle()
            // Sends whatever tv_time shows, which only matches dakaTime once dakaOk or the picker
            // has written it.
            bundle.putString("date", findViewById<TextView>(R.id.tv_time).text.toString())
            bundle.putInt("team_id", team_id)
            openActivity(DakaMXAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_teamSezhi).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("team_id", team_id)
            // Request code 88 is matched in onActivityResult to reload this screen when the
            // settings screen returns.
            openActivityResout(TeamSetingHeadAct::class.java, 88, bundle)
        }
        findViewById<TextView>(R.id.tv_yaoqing).setOnClickListener {
            val bundle = Bundle()
            // 0 until dakaOk has parsed a team response.
            bundle.putInt("activity_id", activity_id)
            openActivity(InvitationActivityAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_xiangqing).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("team_id", team_id)
            bundle.putInt("type",0)
            openActivity(TeamDetailsAct::class.java, bundle)
        }
        // Date picker limited to the last 120 years up to today
        findViewById<RelativeLayout>(R.id.rl_data).setOnClickListener {
            // s is now minus 120 years and e is now, so e is both the initial selection and the
            // upper bound and future dates cannot be chosen.
            val s = Calendar.getInstance()
            s.time = Date()
            s.add(Calendar.YEAR, -120)
            val e = Calendar.getInstance()
            e.time = Date()

            TimePickerBuilder(activity,
                OnTimeSelectListener { date, v ->
                    dakaTime = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                    findViewById<TextView>(R.id.tv_time).setText(dakaTime)
                    presenter.shangchuan(team_id, dakaTime)
                }
            )
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setDate(e)
                .setRangDate(s, e)
                .setCancelColor(ContextCompat.getColor(activity, R.color.gray_9))
                .setSubmitColor(ContextCompat.getColor(activity, R.color.gray_3))
                .setTitleText("请选择日期")
                .build().show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are ignored, so any return from request 88, including a cancel,
        // reloads with the current dakaTime.
        if (requestCode == 88) {
            presenter.shangchuan(team_id, dakaTime)
        }
    }


    /**
     * Shows the message as a failure toast for network errors, server "msg" failures and parse
     * exceptions alike.
     */
    override fun httpFile(msg: String) {
        SmartToast.fail(msg);
    }

    @Throws(JSONException::class)
    override fun dakaOk(data: String) {
        // Stored before parsing, so it keeps the raw response even when parsing below fails.
        myData=data
        // Expects objects "team" and "data"; a missing key throws JSONException, which the
        // presenter catches and reports through httpFile, leaving earlier values on screen.
        val json = JSONObject("$data");
        val team = json.getJSONObject("team")
        val jsonObject = json.getJSONObject("data")
        val logo = team.getString("logo");
        activity_id = team.getInt("activity_id");
        // The avatar falls back to R.mipmap.head if loading fails; the same logo is then loaded
        // blurred into iv_head.
        Glide.with(activity).load(logo).error(R.mipmap.head).into(findViewById<RoundedImageView>(R.id.monitou_user_pic));
        Glide.with(this).load(logo).apply(RequestOptions.bitmapTransform(BlurTransformation(activity,10,3))).into(findViewById<ImageView>(R.id.iv_head));

        findViewById<TextView>(R.id.tv_team_name).text = team.getString("team_name");
        // city_name is optional: if reading it fails, the exception is swallowed and tv_city keeps
        // its previous text.
        try {
            findViewById<TextView>(R.id.tv_city).text = team.getString("city_name");
        } catch (e: Exception) {
        }

        findViewById<TextView>(R.id.tv_time).text = dakaTime;
        // For example, today_sign_num 5 and sign_nums 20 show "5/20", and a sign_rate of 75 shows
        // "75%" below.
        findViewById<TextView>(R.id.tv_teamNum).text = jsonObject.getString("today_sign_num")+"/"+team.getString("sign_nums");
        findViewById<AppCompatTextView>(R.id.tvDakal).text = "${jsonObject.getInt("sign_rate")}%"
        findViewById<AppCompatTextView>(R.id.tvPaiming).text = "${jsonObject.getInt("rank")}"
        findViewById<AppCompatTextView>(R.id.tvRenshu).text = "${team.getInt("sign_nums")}"
    }

    fun initAdapter() {
    }

    override fun initViewId(): Int {
        return R.layout.act_administration
    }

    var times: MutableList<String> = ArrayList()//时间数组
    var myData = "";
    /**
     * Query date in DateUtils.PATTERN_YMD; init sets it to today, and it is shared by the picker,
     * the reload after request 88 and dakaOk's label.
     */
    var dakaTime = "";

}
