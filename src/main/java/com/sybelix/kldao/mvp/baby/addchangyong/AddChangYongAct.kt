/*
 * Screen for entering a person, either child or adult depending on is_child, and submitting it
 * through AddChangYongPresenter. A photo is taken or picked, cropped square with UCrop and
 * uploaded, and the URL returned is kept in httpPicPath for the form. The birthday comes from a
 * date picker and the city from a CityPickerView, and they are stored in birthday and mycity.
 * Submitting checks the name, an optional ID number and an optional phone, and requires a
 * birthday. On success it posts an EventBus event and closes.
 */
package com.sybelix.kldao.mvp.baby.addchangyong

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.coder.zzq.smartshow.toast.SmartToast
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView
import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.IDCardValidate
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.yalantis.ucrop.UCrop

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.act_add_changyong.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AddChangYongAct : BaseMvpActivity<AddChangYongView, AddChangYongPresenter>(), AddChangYongView {
    /**
     * 1 selects the child title; any other value, including the default 0 when the extra lacks the
     * key, selects the adult title.
     */
    var is_child = 0
    var mPicker = CityPickerView()
    /**
     * Set on each photo tap and read again by the camera result to find the shot, so it must not
     * change between the two.
     */
    var teamPicImgName = ""
    var teamPicPath = ""
    /**
     * Stays empty until an upload succeeds and is submitted as it is, empty or not.
     */
    var httpPicPath = ""
    var sexSelect = "男"
    var birthday=""
    var mycity=""


    override fun initPresenter(): AddChangYongPresenter {
        return AddChangYongPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        // The !! throws if the starting Intent carries no "bundle" extra.
        is_child = intent.getBundleExtra("bundle")!!.getInt("is_child", 0)

        initView()
        onClink()
    }

    fun initView() {
        if (is_child == 1) {
            tvTitle.text = "宝贝信息"
        } else {
            tvTitle.text = "成人信息"

        }


        ivBack.setOnClickListener { finish() }
        mPicker!!.init(activity)
        val cityConfig = CityConfig.Builder().build()
        mPicker!!.setConfig(cityConfig)
        mPicker!!.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                // The three names are joined with commas; a null level becomes the text null
                // through the string template, e.g. "P,C,null".
                mycity = "${province?.name},${city?.name},${district?.name}"
                tv_citySleBaby.text=mycity
            }

            override fun onCancel() {
                ToastUtils.showLongToast(activity, "已取消")
            }
        })
    }
    fun onClink(){

        ll_addBiby.setOnClickListener{
            // Named after the current millisecond count, so each tap targets a new file name.
            teamPicImgName = "/${System.currentTimeMillis()}.jpg"
            SelectPhotoPopup(activity)
                .show(teamPicImgName, false, 1)
        }
        tv_birthday.setOnClickListener {
            // The boolean array enables the year, month and day columns and disables hour, minute
            // and second.
            TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
                birthday = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                tv_birthday.text = birthday
            }).setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
        }
        tv_citySleBaby.setOnClickListener {
            mPicker!!.showCityPicker()
        }
        tv_comintDress.setOnClickListener {
            if(ed_userNameBaby.text.length!=0){
                if(ed_userID.text.toString()!=""){
                    // The result is compared with the input: an unchanged string means valid, and
                    // anything else is a message to show before the submit is aborted.
                    val s=IDCardValidate.validate_effective( ed_userID.text.toString())
                    if(s.equals(ed_userID.text.toString())){

                    }else{
                        SmartToast.show(s)
                        return@setOnClickListener
                    }
                }
                if(ed_userPhon.text.toString()!=""){
                    val s1=ed_userPhon.text.toString()
                    if(StringUtil.isPhoneNum(s1)){
                    }else{
                        SmartToast.show("请输入正确的手机号码！")
                        return@setOnClickListener
                    }
                }
                // The label keeps its placeholder text until a date is picked, so this comparison
                // detects an unset birthday.
                if("请选择".equals(tv_birthday.text).not()){
                    // The photo URL, ID and city go through even when empty, and is_child is
                    // forwarded unchanged.
                    presenter.addChangYong(ed_userNameBaby.text.toString(),sexSelect,httpPicPath,ed_userID.text.toString(),birthday,
                            ed_userPhon.text.toString(),mycity,is_child)
                }else{
                    SmartToast.show("请选择宝贝生日！")

                }
            }else{
                SmartToast.show("请输入宝贝姓名！")
            }

        }
    }
    fun onRadioButtonClicked(view : View){
        when(view.id){
            R.id.rd_btn_boy->{
                // sexSelect starts as 男, so if no radio button is tapped the value sent is 男.
                sexSelect = "男"
            }
            R.id.rd_btn_girl->{
                sexSelect = "女"
            }

        }
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
    }

    override fun httpOk(msg: String) {
        // The string event is posted before finish so it is sent while this screen still exists.
        EventBus.getDefault().post("refreshChangYong")
        SmartToast.success(msg)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The flow runs in three steps: an album or camera result starts UCrop at a 1:1 aspect,
        // and a successful UCrop result triggers the upload. An album result returns early when
        // data is null, whatever the resultCode.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (null == data) return
            //选择相册返来
            val picSelect = data.getStringArrayListExtra("select_result")
            // teamPicPath takes the crop output path that startUCrop returns, and the upload later
            // reads this path.
            teamPicPath = FileManager.startUCrop(activity, picSelect!![0], UCrop.REQUEST_CROP, 1f, 1f, false)
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera file path is rebuilt from the temporary folder and the name set in
                // onClink.
                val file = FileManager.getFilePath(FileManager.getTemporaryFile(), teamPicImgName)
                teamPicPath = FileManager.startUCrop(activity, file, UCrop.REQUEST_CROP, 1f, 1f, false)
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            bShowLoading("正在上传...")
            uploadIcon(File(teamPicPath))
        }
    }

    fun uploadIcon(file: File) {
        // The same common fields as the JSON requests are sent here as form strings, with the
        // image in the part named file.
        val params = HashMap<String, String>()
        val sgin = AESUtils.md5()
        params["sign"] = sgin
        params["timeStamp"] = AESUtils.getTime().toString()
        params["nonceStr"] = AESUtils.getPow()
        params["platform"] = "2"
        params["version"] = AESUtils.getAppVersionName(activity).toString()
        params["token"] = SharedUtil.get().getString("token", "")
        val files = HashMap<String, File>()
        files["file"] = file
        RequestManager.getInstance().requestPostByAsynWithForm1(RequestManager.url.toString() + "api/com/v1/upload", params, files,
            object : RequestClientBack() {

                override fun onFail(e: String?) {
                    SmartToast.fail(e)
                    bHideLoading()
                }

                override fun onResponse(response: JSONObject?) {
                    bHideLoading()
                    // The data field holds the uploaded image's URL; the preview loads it and
                    // falls back to qz_face2 on error.
                    httpPicPath = response!!.getString("data")
                    Glide.with(activity).load(httpPicPath).error(R.mipmap.qz_face2).into(iv_photo)
                }
            })
    }

    override fun initViewId(): Int {
        return R.layout.act_add_changyong
    }
}
