/*
 * Collects sign-up details for an activity, covering up to one child and two adults, then confirms
 * and submits them. The counts and ids come from the launching intent's "bundle" extra, and they
 * decide which form sections are shown. The first tap on the next button validates the visible
 * sections and opens SpecificationsAct for a result. A 1003 result locks every field and relabels
 * the button, so the second tap builds a JSON array of participants and hands it to the presenter.
 * Contact pickers in LianXiRenAct fill one section each, and httpSignZF turns a JSON reply into a
 * payment request through the WeChat open SDK.
 */
package com.sybelix.kldao.mvp.activity.signinformation

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.coder.zzq.smartshow.toast.SmartToast
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ChangYong
import com.sybelix.kldao.mvp.activity.lianxiren.LianXiRenAct
import com.sybelix.kldao.mvp.activity.registrationd.RegistrationdAct
import com.sybelix.kldao.mvp.activity.specifications.SpecificationsAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.IDCardValidate
import com.sybelix.kldao.utils.tools.StringUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.act_sign_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements SignInfoView, so replies reach the screen through httpSignZF and httpFile. The sex,
 * birthday and city fields below must mirror what each section shows, because the submitted JSON
 * reads those three from the fields, while name, ID and phone are read from the widgets.
 */
class SignInforAct : BaseMvpActivity<SignInfoView, SignInfoPresenter>(), SignInfoView {

    /**
     * One picker serves all three city fields, and adultType records which field the next
     * selection belongs to.
     */
    var mPicker = CityPickerView()

    /**
     * Defaults to 男, so a section whose radios are never tapped still submits a sex value.
     */
    var sex = "男"
    var adultSex = "男"
    var adultSex1 = "男"
    /**
     * These stay empty until a date or city is picked or a contact is loaded, and they are
     * submitted as they stand.
     */
    var birthday = ""
    var adultBirthday = ""
    var adultBirthday1 = ""
    var mycity = ""
    var adultCity = ""
    var adultCity1 = ""

    var goodID = 0
    var team_id = 0
    var activity_id = 0  //活动ID
    var children_num = 0  //儿童人数
    var adult_num = 0  //成人人数
    /**
     * 0 is the child city, 1 the first adult and 2 the second adult. The value is set just before
     * showCityPicker so that the shared listener knows where to write.
     */
    var adultType = 0   //区分是哪个城市选择

    override fun initPresenter(): SignInfoPresenter {
        return SignInfoPresenter(this)
    }

    /**
     * EventBus registration here is paired with the unregister call in onDestroy.
     */
    override fun init(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        initView()
        initAdapter()
        onClink()
    }

    fun initView() {

        //三级联动
        mPicker.init(activity)
        val cityConfig = CityConfig.Builder().build()
        mPicker.setConfig(cityConfig)

        mPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {

                if (adultType == 0) {
                    // The names are joined with string templates, so a null level appears as the
                    // text "null" in the result.
                    mycity = "${province?.name}${city?.name}${district?.name}"
                    tv_citySle.setText(mycity)
                } else if (adultType == 1) {

                    adultCity = "${province?.name}${city?.name}${district?.name}"
                    tv_tv_adultCitySle.setText(adultCity)

                } else {
                    adultCity1 = "${province?.name}${city?.name}${district?.name}"
                    tv_tv_adultCitySle1.setText(adultCity1)
                }

            }

            override fun onCancel() {
                ToastUtils.showLongToast(activity, "已取消")
            }
        })

        // Each read needs the intent to carry a "bundle" extra, because !! throws
        // NullPointerException without it. A missing key inside the bundle falls back to 0.
        activity_id = intent.getBundleExtra("bundle")!!.getInt("activity_id", 0)
        team_id = intent.getBundleExtra("bundle")!!.getInt("team_id", 0)
        goodID = intent.getBundleExtra("bundle")!!.getInt("goodID", 0)
        children_num = intent.getBundleExtra("bundle")!!.getInt("children_num", 0)  //儿童人数
        adult_num = intent.getBundleExtra("bundle")!!.getInt("adult_num", 0)  //成人人数

        // An adult_num of 0 hides the first adult block and 2 reveals the second. With 1, both
        // blocks keep the visibility the layout gives them.
        if (adult_num == 0) { //成人为0
            daren1.visibility = View.GONE
        } else if (adult_num == 2) {
            daren2.visibility = View.VISIBLE
        }

        if (children_num == 0) { //儿童为0
            ll_erTong.visibility = View.GONE
        }
        tvTitle.text = "活动报名信息填写"
    }

    fun onClink() {

        /**
         * 生日选择
         */
        tv_birthday.setOnClickListener {
            // The flags show only the year, month and day wheels, and the chosen date is stored as
            // PATTERN_YMD text in both the field and the view.
            TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
                birthday = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                tv_birthday.text = birthday
            }).setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
        }

        /**
         * 生日选择
         */
        tv_adultBirthday.setOnClickListener {
            TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
                adultBirthday = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                tv_adultBirthday.text = adultBirthday
            }).setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
        }

        tv_adultBirthday1.setOnClickListener {
            TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
                adultBirthday1 = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                tv_adultBirthday1.text = adultBirthday1
            }).setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
        }

        /**
         * 选择城市
         */
        tv_citySle.setOnClickListener {
            // adultType must be set before the picker opens, because the single listener reads it
            // when a city is chosen.
            adultType = 0
            mPicker.showCityPicker()
        }
        tv_tv_adultCitySle.setOnClickListener {
            adultType = 1
            mPicker.showCityPicker()
        }
        tv_tv_adultCitySle1.setOnClickListener {
            adultType = 2
            mPicker.showCityPicker()
        }

        /**
         * 取消
         */
        tv_finish.setOnClickListener {
            finish()
        }

        /**
         * 返回上一级
         */
        ivBack.setOnClickListener {
            finish()
        }

        /**
         * 下一步
         */
        tv_next.setOnClickListener {

            // Checks run in order and stop at the first failure with one toast: child name, first
            // adult name, first adult ID, first adult phone, then second adult name and ID. Child
            // checks run only when children_num is non-zero, and adult checks only for the counted
            // adults.
            if (children_num != 0) {
                if (StringUtil.isEmpty(ed_userName.text.toString())) {
                    SmartToast.show("请填写姓名")
                    return@setOnClickListener
                }
            }

            if (adult_num != 0) {
                if (StringUtil.isEmpty(ed_adultuserName.text.toString())) {
                    SmartToast.show("请填写姓名")
                    return@setOnClickListener
                }
            }

            //身份证非空判断
            if (ed_adultuserID.text.toString().length != 0) {
                var str = IDCardValidate.validate_effective(ed_adultuserID.text.toString())
                if (!str.equals(ed_adultuserID.text.toString()) && adult_num != 0) {
                    SmartToast.show(str)
                    return@setOnClickListener
                }
            }
            if (adult_num != 0) {
                if (StringUtil.isEmpty(ed_adultuserPhon.text.toString())) {
                    SmartToast.show("请输入成人手机号码")
                    return@setOnClickListener
                }
            }

            if (adult_num == 2) {
                if (StringUtil.isEmpty(ed_adultuserName1.text.toString())) {
                    SmartToast.show("请填写姓名")
                    return@setOnClickListener
                }

                // The second adult's ID follows the same rule as the first: optional, and accepted
                // only when validate_effective returns it unchanged.
                if (ed_adultuserID1.text.toString().length != 0) {
                    var str = IDCardValidate.validate_effective(ed_adultuserID1.text.toString())
                    if (!str.equals(ed_adultuserID1.text.toString())) {
                        SmartToast.show(str)
                        return@setOnClickListener
                    }
                }
            }

            // The button text serves as the mode flag. It reads "下一步" until onActivityResult
            // receives 1003 and relabels it "提交".
            if (tv_next.text.toString().equals("下一步")) {
                val bundle = Bundle()
                bundle.putInt("adult_num", adult_num)
                bundle.putInt("children_num", children_num)
                bundle.putInt("goods_id", goodID)
                // Request code 1003 must match the check in onActivityResult, which also requires
                // result code 1003 before entering confirm mode.
                openActivityResout(SpecificationsAct::class.java, 1003, bundle)
            } else {
                //最终提交
                var childData = JSONArray()
                if (children_num != 0) {
                    var child = JSONObject()
                    child.put("cate", "儿童")
                    // Editable values go in directly, and JSONObject serializes them through their
                    // toString text.
                    child.put("name", ed_userName.text)
                    child.put("sex", sex)
                    child.put("cardID", ed_userID.text)
                    child.put("birthday", birthday)
                    child.put("city", mycity)
                    child.put("mobile", ed_userPhon.text)

                    // MyConstant.list holds one selection per participant in the same order as the
                    // array, so the child reads index 0. A missing entry only omits "size".
                    if (MyConstant.list.size > 0) {
                        child.put("size", MyConstant.list.get(0).selexStr)
                    }
                    childData.put(child)

                }

                if (adult_num != 0) {
                    var adultData = JSONObject()
                    adultData.put("cate", "成人")
                    adultData.put("name", ed_adultuserName.text)
                    adultData.put("sex", adultSex)
                    adultData.put("cardID", ed_adultuserID.text)
                    adultData.put("birthday", adultBirthday)
                    adultData.put("city", adultCity)
                    adultData.put("mobile", ed_adultuserPhon.text)

                    // The index shifts depending on whether a child takes slot 0. With one child
                    // and two adults, the adults read indices 1 and 2. With no child and two
                    // adults, they read 0 and 1.
                    if (children_num == 0) {
                        if (MyConstant.list.size > 0) {
                            adultData.put("size", MyConstant.list.get(0).selexStr)
                        }
                    } else {
                        if (MyConstant.list.size > 1) {
                            adultData.put("size", MyConstant.list.get(1).selexStr)
                        }
                    }

                    childData.put(adultData)
                    if (adult_num == 2) {
                        var adultData1 = JSONObject()
                        adultData1.put("cate", "成人")
                        adultData1.put("name", ed_adultuserName1.text)
                        adultData1.put("sex", adultSex1)
                        adultData1.put("cardID", ed_adultuserID1.text)
                        adultData1.put("birthday", adultBirthday1)
                        adultData1.put("city", adultCity1)
                        adultData1.put("mobile", ed_adultuserPhon1.text)
                        if (children_num == 0) {
                            if (MyConstant.list.size > 1) {
                                adultData1.put("size", MyConstant.list.get(1).selexStr)
                            }
                        } else {
                            if (MyConstant.list.size > 2) {
                                adultData1.put("size", MyConstant.list.get(2).selexStr)
                            }
                        }

                        childData.put(adultData1)
                    }
                }

                // This is reached only on the second tap, after confirm mode has disabled the
                // inputs. It sends the serialized array with the activity, goods and team ids.
                presenter.signInfo(activity_id, goodID, childData.toString(), team_id)

            }
        }

        // Each contact button passes the same number as both the "type" extra and the request
        // code. onActivityResult fills the child section for 1103, the first adult for 1203 and
        // the second adult for 1303.
        ll_changyong.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1103)
            openActivityResout(LianXiRenAct::class.java, 1103, bundle)
        }

        ll_changyong1.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1203)
            openActivityResout(LianXiRenAct::class.java, 1203, bundle)
        }

        ll_changyong2.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1303)
            openActivityResout(LianXiRenAct::class.java, 1303, bundle)
        }

    }

    /**
     * Six fields are read with indexing get, so a missing key throws the declared JSONException
     * before any request is sent. The package value is fixed. The API object in MyConstant.wxapi
     * is created on first use and reused afterwards.
     */
    @Throws(JSONException::class)
    override fun httpSignZF(jsonObject: JSONObject) {
        val req: PayReq = PayReq()
        req.appId = jsonObject["appid"].toString()
        req.partnerId = jsonObject["partnerid"].toString()
        req.prepayId = jsonObject["prepayid"].toString()
        req.nonceStr = jsonObject["noncestr"].toString()
        req.timeStamp = jsonObject["timestamp"].toString()
        req.sign = jsonObject["sign"].toString()
        req.packageValue = "Sign=WXPay"
        if (MyConstant.wxapi == null) {
            MyConstant.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        }
        MyConstant.wxapi?.sendReq(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both codes must be 1003. Confirm mode disables the inputs and hides the unselected radio
        // of each pair, so only the chosen sex stays visible.
        if (requestCode == 1003 && resultCode == 1003) {
            if (MyConstant.list != null) {
                tv_next.text = "提交"
                tvTitle.text = "活动报名信息确认"
                //旅行人信息
                ed_userName.isEnabled = false
                radio0.isEnabled = false
                radio1.isEnabled = false
                // The radio to hide is chosen from the sex field rather than the radio state,
                // which is why every radio change must update that field.
                if ("男".equals(sex)) {
                    radio1.visibility = View.GONE
                } else {
                    radio0.visibility = View.GONE
                }
                ed_userID.isEnabled = false
                ed_userPhon.isEnabled = false
                tv_birthday.isEnabled = false
                tv_citySle.isEnabled = false
                ll_changyong.isEnabled = false
                ll_changyong1.isEnabled = false
                //成人信息
                ed_adultuserName.isEnabled = false
                adultradio0.isEnabled = false
                adultradio1.isEnabled = false
                if ("男".equals(adultSex)) {
                    adultradio1.visibility = View.GONE
                } else {
                    adultradio0.visibility = View.GONE
                }
                ed_adultuserID.isEnabled = false
                ed_adultuserPhon.isEnabled = false
                tv_adultBirthday.isEnabled = false
                tv_tv_adultCitySle.isEnabled = false
                ll_changyong2.isEnabled = false

                ed_adultuserName1.isEnabled = false
                adultradio01.isEnabled = false
                adultradio11.isEnabled = false
                if ("男".equals(adultSex1)) {
                    adultradio11.visibility = View.GONE
                } else {
                    adultradio01.visibility = View.GONE
                }
                ed_adultuserID1.isEnabled = false
                ed_adultuserPhon1.isEnabled = false
                tv_adultBirthday1.isEnabled = false
                tv_tv_adultCitySle1.isEnabled = false

            }

        } else if (requestCode == 1103 && resultCode == 1103) {
            if (data != null) {
                // The extra is cast to a nullable ChangYong, so a missing extra returns before any
                // field is touched.
                myData = data.getSerializableExtra("myData") as ChangYong?
                if (myData == null) {
                    return
                }
                ed_userName.setText(myData?.name)

                // A value other than 男 or 女 leaves both radios as they were, but it is still
                // stored and submitted.
                sex = myData?.sex.toString()
                if (sex == "男") {
                    radio0.isChecked = true
                } else if (sex == "女") {
                    radio1.isChecked = true
                }
                ed_userID.setText(myData?.cardID)
                ed_userPhon.setText(myData?.mobile)
                // A null birthday or city becomes an empty string, so the field and its view stay
                // in step.
                birthday = myData?.birthday?.toString() ?: ""
                tv_birthday.text = birthday
                mycity = myData?.city?.toString() ?: ""
                tv_citySle.text = mycity
            }
        } else if (requestCode == 1203 && resultCode == 1203) {
            if (data != null) {
                // The first adult section follows the same steps as the child section, writing to
                // adultSex, adultBirthday and adultCity.
                myData = data.getSerializableExtra("myData") as ChangYong?
                if (myData == null) {
                    return
                }
                ed_adultuserName.setText(myData?.name)

                adultSex = myData?.sex.toString()

                if (adultSex == "男") {
                    adultradio0.isChecked = true
                } else if (adultSex == "女") {
                    adultradio1.isChecked = true
                }
                ed_adultuserID.setText(myData?.cardID)
                ed_adultuserPhon.setText(myData?.mobile)
                adultBirthday = myData?.birthday?.toString() ?: ""
                tv_adultBirthday.text = adultBirthday
                adultCity = myData?.city?.toString() ?: ""
                tv_tv_adultCitySle.text = adultCity
            }
        } else if (requestCode == 1303 && resultCode == 1303) {
            if (data != null) {
                // The second adult section follows the same steps, writing to the fields suffixed
                // with 1.
                myData = data.getSerializableExtra("myData") as ChangYong?
                if (myData == null) {
                    return
                }
                ed_adultuserName1.setText(myData?.name)

                adultSex1 = myData?.sex.toString()

                if (adultSex1 == "男") {
                    adultradio01.isChecked = true
                } else if (adultSex1 == "女") {
                    adultradio11.isChecked = true
                }
                ed_adultuserID1.setText(myData?.cardID)
                ed_adultuserPhon1.setText(myData?.mobile)
                adultBirthday1 = myData?.birthday?.toString() ?: ""
                tv_adultBirthday1.text = adultBirthday1
                adultCity1 = myData?.city?.toString() ?: ""
                tv_tv_adultCitySle1.text = adultCity1
            }
        }

        // super runs after the handling for every request code, including unmatched ones. The
        // early returns above skip it when the contact extra is missing.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }

    /**
     * Holds the last contact returned by LianXiRenAct. Each result branch overwrites it before
     * copying its fields.
     */
    var myData: ChangYong? = null

    /**
     * Maps a clicked radio id to its section's sex field. Submission and confirm mode read these
     * fields, not the radios.
     */
    fun onRadioButtonClicked(view: View) {
        when (view.id) {
            R.id.radio0 -> // nan
                sex = "男"
            R.id.radio1 -> // nv
                sex = "女"
            R.id.adultradio0 -> // 成人
                adultSex = "男"
            R.id.adultradio1 -> // 成人
                adultSex = "女"
            R.id.adultradio01 -> // 成人
                adultSex1 = "男"
            R.id.adultradio11 -> // 成人
                adultSex1 = "女"

        }
    }


    override fun onDestroy() {
        // Unregistering here matches the register call in init, so no events are delivered after
        // destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Registered in init() until onDestroy. Any String posted on the default bus arrives here, and only
     * "refreshBlance" is acted on.
     */
    @Subscribe
    fun onGetEventBus(event: String) {
        if (event == "refreshBlance") {
            openActivity(RegistrationdAct::class.java)
        }
    }


    fun initAdapter() {
    }

    /**
     * The layout whose views are referenced directly through the kotlinx synthetic import.
     */
    override fun initViewId(): Int {
        return R.layout.act_sign_info
    }

    fun setData() {

    }
}
