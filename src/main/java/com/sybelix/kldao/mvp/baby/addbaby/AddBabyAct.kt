/*
 * Collects a baby's details on a form and submits them through AddBabyPresenter. The agreement
 * popup is shown first, and each picker and radio button stores its choice in a field of this
 * activity. The avatar goes from the photo popup to onActivityResult (album or camera), then to a
 * square UCrop, then to uploadIcon, which keeps the returned URL in httpPicPath. The confirm
 * button checks the form and calls addBaby with those fields. httpOk posts a refresh event and
 * closes the screen, and httpFile only shows the failure.
 */
package com.sybelix.kldao.mvp.baby.addbaby

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView


import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.dialog.LoginAgreementPopup
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.baby.relationship.RelationshipAct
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

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class AddBabyAct : BaseMvpActivity<AddBabyView, AddBabyPresenter>(), AddBabyView {

    /**
     * Stays 0 until a relationship radio button is tapped, and the confirm handler refuses to
     * submit while it is 0.
     */
    var typeAs = 0 // 1：妈妈 2：爸爸 3：其他关系
    var sexSelect = "男"//默认男
    /**
     * Holds the date formatted with DateUtils.PATTERN_YMD, and stays empty until the birthday
     * picker returns.
     */
    var birthday = ""
    /**
     * Set only by the city picker. If the picker passes a null level, the safe call turns that
     * part into the text "null".
     */
    var mycity = ""

    override fun initPresenter(): AddBabyPresenter {
        return AddBabyPresenter(this)
    }

    /**
     * initView must run before the user can tap the region label, because onClink's handler calls
     * showCityPicker on the picker that initView sets up.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        onClink()

        // 服务协议
        LoginAgreementPopup(getActivity()).show()
    }

    lateinit var jsonArray: JSONArray
    lateinit var listAdaper: BaseQuickAdapter<MyDdress, BaseViewHolder>
    fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "宝贝信息"
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        //地区选择
        mPicker!!.init(getActivity())
        // Builds the city picker config with only the builder defaults.
        val cityConfig: CityConfig = CityConfig.Builder().build()
        mPicker!!.setConfig(cityConfig)
        //监听选择点击事件及返回结果
        mPicker!!.setOnCityItemClickListener(object : OnCityItemClickListener() {
            // Joins the province, city and district names with commas, giving for example "A,B,C".
            // The label shows this string, and addBaby sends the same string as the region.
            override fun onSelected(
                province: ProvinceBean?,
                city: CityBean?,
                district: DistrictBean?
            ) {
                //省份 + 城市 + 区县
                mycity = province?.getName() + "," + city?.getName() + "," + district?.getName()
                val tvcity = findViewById<TextView>(R.id.tv_citySleBaby)
                tvcity.text = mycity
            }

            // Cancelling keeps any region that was picked before.
            override fun onCancel() {
                ToastUtils.showLongToast(
                    getActivity(),
                    "已取消"
                )
            }
        })
    }

    /**
     * Created with the activity but not ready until initView calls init with the activity.
     */
    var mPicker = CityPickerView()
    fun onClink() {
        //选择头像上传
        findViewById<RelativeLayout>(R.id.ll_addBiby).setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                // Kept in a field, because the camera branch of onActivityResult rebuilds the
                // photo path from this same name, for example "/123.jpg".
                teamPicImgName =
                    ("/" + System.currentTimeMillis() + ".jpg")
                SelectPhotoPopup(getActivity()).show(teamPicImgName, false, 1)
            }
        })

        //宝贝生日
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The flags keep only the year, month and day columns and hide hour, minute and
                // second.
                val pvTime = TimePickerBuilder(
                    getActivity(),
                    OnTimeSelectListener { date, v ->
                        birthday = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                        findViewById<TextView>(R.id.tv_birthday).text = birthday
                    })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .build()
                pvTime.show()
            }
        })

        //宝贝地区选择
        findViewById<TextView>(R.id.tv_citySleBaby).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mPicker!!.showCityPicker()
            }

        })

        //确认按钮
        findViewById<TextView>(R.id.tv_comintDress).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //控件判断规则
                val reName = findViewById<EditText>(R.id.ed_userNameBaby).text
                // Only an empty name is refused, so a name made of spaces passes.
                if (reName.length == 0) {
                    SmartToast.show("请输入宝贝姓名！")
                    return
                }

                val idc = findViewById<EditText>(R.id.ed_userID).text.toString()
                // The ID number is optional. When validate_effective returns anything other than
                // the input itself, that text is shown as the error and submission stops.
                if (!"".equals(idc)) {
                    val tishi = IDCardValidate.validate_effective(findViewById<EditText>(R.id.ed_userID).text.toString())
                    if (!tishi.equals(findViewById<EditText>(R.id.ed_userID).text.toString())) {
                        SmartToast.show(tishi)
                        return
                    }
                }

                val tel = findViewById<EditText>(R.id.ed_userPhon).text.toString()
                // The phone number is optional and is only checked when something is entered.
                if (!"".equals(tel)) {
                    if (!StringUtil.isPhoneNum(tel)) {
                        SmartToast.show("请输入正确的手机号码！")
                        return
                    }
                }
                // Checks the birthday label, not the birthday field, and relies on the label still
                // showing the placeholder text.
                if ("请选择".equals(findViewById<TextView>(R.id.tv_birthday).text)) {
                    SmartToast.show("请选择宝贝生日！")
                    return
                }

                if (typeAs == 0) {
                    SmartToast.show("请选择和宝贝关系！")
                    return
                }

                // Turns typeAs into a relationship label. For 3 it uses radio4's text, which
                // onActivityResult replaces with the name returned by RelationshipAct.
                var as1 =""
                if (typeAs == 1) {
                    as1 = "妈妈"
                } else if (typeAs == 2) {
                    as1 = "爸爸"
                }else if (typeAs == 3) {
                    as1 = findViewById<RadioButton>(R.id.radio4).text.toString()
                }
                // httpPicPath is still empty when no avatar has been uploaded.
                getPresenter().addBaby(findViewById<EditText>(R.id.ed_userNameBaby).text.toString(),sexSelect
                    ,httpPicPath,findViewById<EditText>(R.id.ed_userID).text.toString()
                    ,birthday,findViewById<EditText>(R.id.ed_userPhon).text.toString(),
                    mycity,as1)
            }

        })
    }

    //男女和关系选择
    fun onRadioButtonClicked(view: View) {
        // radio1 and radio2 set the sex, while radio3, radio2_2 and radio4 set typeAs. radio4 also
        // opens RelationshipAct, and its reply is matched further down by resultCode 3333.
        when (view.getId()) {
            R.id.radio1 -> sexSelect = "男"
            R.id.radio2 -> sexSelect = "女"

            R.id.radio3 ->{ typeAs = 1
            }

            R.id.radio2_2 -> typeAs = 2

            R.id.radio4 ->{ typeAs = 3
                openActivityResout(RelationshipAct::class.java,3333)
            }
        }
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
    }

    /**
     * Posts the plain string event before finishing, so that subscribers reload their data.
     */
    override fun httpOk(msg: String) {
        EventBus.getDefault().post("refreshVideo")
        SmartToast.success(msg)
        finish()
    }

    var teamPicImgName = ""
    var teamPicPath = ""
    var httpPicPath = ""
    /**
     * The album and camera branches both pass a path to startUCrop with a 1:1 aspect and keep its
     * output path in teamPicPath. A successful crop then uploads that file. The last branch checks
     * only resultCode 3333, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (data == null) return
            // Only the first selected image is used.
            val selectList = data.getStringArrayListExtra("select_result")
            teamPicPath = FileManager.startUCrop(
                getActivity(),
                selectList[0],
                UCrop.REQUEST_CROP,
                1f,
                1f,
                false
            )
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Rebuilds the camera file path from the temporary folder and teamPicImgName,
                // which the avatar click set just before it opened the popup.
                val picPath: String =
                    FileManager.getFilePath(
                        FileManager.getTemporaryFile(),
                        teamPicImgName
                    )
                teamPicPath = FileManager.startUCrop(
                    getActivity(),
                    picPath,
                    UCrop.REQUEST_CROP,
                    1f,
                    1f,
                    false
                )
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // This loading indicator is hidden in both uploadIcon callbacks.
            bShowLoading("正在上传...")
            uploadIcon(File(teamPicPath)) //上传获取路由


        } else if (resultCode== 3333){
            if (data == null) return
            findViewById<RadioButton>(R.id.radio4).text = data.getStringExtra("name")
        }
    }

    //上传头像到服务器
    fun uploadIcon(file: File) {
        // Builds the signed request fields: sign, timestamp, nonce, platform "2", app version and
        // the stored login token.
        val sign: HashMap<String, String> = HashMap<String, String>()
        sign["sign"] = AESUtils.md5()
        sign["timeStamp"] = AESUtils.getTime().toString()
        sign["nonceStr"] = AESUtils.pow
        sign["platform"] = "2"
        // If getActivity() returns null, the let is skipped and toString gives the text "null".
        sign["version"] = getActivity()?.let { AESUtils.getAppVersionName(it) }.toString()
        sign["token"] = SharedUtil.get().getString("token", "")
        val file1: HashMap<String, Any> = HashMap<String, Any>()
        file1["file"] = file
        // Sends the file as a multipart form to the upload endpoint under the shared base URL.
        RequestManager.getInstance().requestPostByAsynWithForm1(
            RequestManager.url.toString() + "api/com/v1/upload",
            sign,
            file1,
            object : RequestClientBack() {
                override fun onFail(failReason: String?) {
                    SmartToast.fail(failReason)
                    bHideLoading()
                }

                override fun onResponse(response: JSONObject?) {
                    bHideLoading()
                    // 头像上传返回的路由
                    httpPicPath = response!!.getString("data")
                    Glide.with(getActivity()).load(httpPicPath)
                        .error(R.mipmap.qz_face2).into(
                            findViewById<RoundedImageView>(R.id.iv_photo)
                        )
                }
            })
    }



    //传入activity的布局文件ID
    override fun initViewId(): Int {
        // The base activity inflates this layout, so every findViewById ID used above must exist
        // in it.
        return R.layout.act_add_addbaby
    }

}
