/*
 * Edits an existing baby profile: the record arrives as a serializable extra, its fields fill the
 * form, and pickers and radio buttons update plain fields of the activity that the submit button
 * hands to the presenter's editBaby. Images come back through onActivityResult, where typeID, set
 * by whichever image control was tapped, decides whether an avatar is cropped square first or a
 * cover image is compressed; both paths end in uploadIcon. The upload response gives an image
 * name: a cover is then saved at once through presenter.selectBJ, while an avatar is only held in
 * hadImagBaby until submit. The presenter answers through httpOk, httpBJOk or httpFile, and each
 * of them clears the loading indicator.
 */
package com.sybelix.kldao.mvp.baby.editbaby

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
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
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.BabyTimeListItem
import com.sybelix.kldao.bean.BloodType
import com.sybelix.kldao.bean.MyBiby
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.baby.relationship.RelationshipAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.yalantis.ucrop.UCrop

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.act_edit_baby.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class EditBabyAct : BaseMvpActivity<EditBabyView, EditeBabyPresenter>(), EditBabyView {
    override fun initPresenter(): EditeBabyPresenter = EditeBabyPresenter(this)
    override fun initViewId(): Int = R.layout.act_edit_baby
    lateinit var pvOptions: OptionsPickerView<*>
    lateinit var baby: MyBiby
    lateinit var listAdaper: BaseQuickAdapter<BabyTimeListItem, BaseViewHolder>
    /**
     * Must be set before the photo popup opens, because onActivityResult and the upload callback
     * both read it later to pick the crop path and the follow-up action.
     */
    var typeID = 0;// 0背景  1头像
    /**
     * Index order matters: the options picker returns a position that is looked up in this list.
     */
    var bloodType: MutableList<BloodType> = ArrayList()
    override fun init(savedInstanceState: Bundle?) {

        initStatusBar(false, R.color.trans_0)

        if (intent.getBundleExtra("bundle") != null) {
            baby = intent.getBundleExtra("bundle").getSerializable("baby") as MyBiby
        }
        initView()
        if (baby != null) {
            setData()
        }

    }

    fun initView() {
        // initView runs once from init, so the list holds five entries, A, B, AB, O and RH, at
        // positions 0 to 4.
        bloodType.add(BloodType("A"))
        bloodType.add(BloodType("B"))
        bloodType.add(BloodType("AB"))
        bloodType.add(BloodType("O"))
        bloodType.add(BloodType("RH"))
        iv_UserBack.setOnClickListener {
            finish()
        }
        tv_fengmian.setOnClickListener {
            typeID = 0
            // The generated name is kept so that the camera result branch can rebuild the captured
            // file's path with FileManager.getFilePath.
            teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup(activity).show(teamPicImgName, false, 1)
        }
        user_information_pic.setOnClickListener {
            typeID = 1
            teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup(activity).show(teamPicImgName, false, 1)
        }
        tv_birthday.setOnClickListener {
            val pvTime = TimePickerBuilder(activity) { date, _ ->//选中事件回调
                birthday = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                tv_birthday.text = birthday;
            }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .build()
            pvTime.show()
        }
        // mPicker is created with the activity, so it already exists when it is configured here.
        mPicker.init(activity)
        val cityConfig = CityConfig.Builder().build()
        mPicker.setConfig(cityConfig)
        mPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                // The three names are joined with commas; a null part becomes the text "null"
                // through string concatenation.
                mycity = "" + province?.name + "," + city?.name + "," + district?.name
                tv_citySleBaby.setText(mycity)
            }

            override fun onCancel() {
                ToastUtils.showLongToast(activity, "已取消")

            }
        })
        tv_citySleBaby.setOnClickListener {

            mPicker.showCityPicker()


        }
        tv_comintDress11.setOnClickListener {
            val name = ed_userNameBaby.text.toString()
            // Only the name is checked; ID card, phone, birthday, city, blood type and relation
            // are sent even when they are empty.
            if (name!!.length == 0) {
                SmartToast.show("请输入宝贝姓名")
                return@setOnClickListener
            }
            // hadImagBaby holds either the avatar loaded in setData or the name from a newer
            // upload, so an unchanged avatar is sent back as it was.
            presenter.editBaby(baby.baby_id,name, sexSelect, hadImagBaby,ed_userID.text.toString(),birthday,ed_userPhon.text.toString(),
                    XX,mycity,relation)
        }
        tv_XX.setOnClickListener {
            // A fresh single-level picker is built on each tap; options1 is the index into
            // bloodType, and the other levels are unused because only one list is set.
            pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                XX = bloodType[options1].name
                tv_XX.setText(XX)
            })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("血型选择")
                .setSubCalSize(16)
                .setTitleSize(18)
                .setContentTextSize(18)
                .build<Any>()

            pvOptions.setPicker(bloodType, null, null)
            pvOptions.show()
        }
    }

    fun setData() {
        Glide.with(activity).load(baby.background).error(R.mipmap.qz_time_banner).into(iv_userBunler)
        Glide.with(activity).load(baby.avatar).error(R.mipmap.qz_time_face1).into(user_information_pic)
        hadImagBaby=baby.avatar
        ed_userNameBaby.setText(baby.name)
        // sexSelect starts as "男", so only the other branch has to change it.
        if ("男" == baby.sex) {
            radio0.isChecked = true
        } else {
            radio1.isChecked = true
            sexSelect = "女"
        }
        ed_userID.setText(baby.cardID)
        ed_userPhon.setText(baby.mobile)
        tv_birthday.setText(baby.birthday)
        birthday = baby.birthday
        mycity = baby.city
        if (""!=baby.city){
            tv_citySleBaby.text = baby.city
        }

        relation = baby.relation
        // Any relation other than the two fixed ones is shown as the label of radio4, the same
        // control that opens the relationship chooser.
        if ("爸爸" == relation) {
            radio3.isChecked = true
        }else  if ("妈妈" == relation) {
            radio2.isChecked = true
        } else {
            radio4.setText(relation)
            radio4.isChecked = true
        }
        XX = baby.blood_type
        // An empty blood type leaves the view's default text in place.
        if (XX.length!=0){
            tv_XX.text = XX
        }
    }

    var mPicker = CityPickerView()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album returns a list of paths under "select_result"; only the first path is used.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (null == data) {
                return
            }
            val pathList = data.getStringArrayListExtra("select_result")
            if (null != pathList && pathList.size > 0) {
                if (typeID == 1) {
                    // The avatar is cropped 1:1, and the path is stored because the crop-result
                    // branch uploads teamPicPath.
                    teamPicPath = FileManager.startUCrop(activity, pathList[0], UCrop.REQUEST_CROP, 1f, 1f, false)
                } else {
                    compress(pathList[0])
                }
            }
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            if (RESULT_OK == resultCode) {
                val imagePath = FileManager.getFilePath(FileManager.getTemporaryFile(), teamPicImgName)
                if (typeID == 1) {
                    teamPicPath = FileManager.startUCrop(activity, imagePath, UCrop.REQUEST_CROP, 1f, 1f, false)
                } else {
                    compress(imagePath)
                }
            }
        } else if (resultCode == 3333) {
            if (data == null) {
                return
            }
            relation = data!!.getStringExtra("name");
            radio4.setText(relation)
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            bShowLoading("正在上传...")
            uploadIcon(File(teamPicPath))
        }
    }

    fun compress(imagePath: String) {
        bShowLoading("正在上传...")
        val file = File(imagePath)
        // Compression runs on the io scheduler and delivers on the main thread; if it fails, the
        // uncompressed file is uploaded instead, so an upload always follows.
        Compressor(activity)
            .compressToFileAsFlowable(file)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ compressedFile ->
                uploadIcon(compressedFile)
            }) { throwable ->
                uploadIcon(file)
            }
    }

    fun uploadIcon(file: File) {
        val textParams = HashMap<String, String>()
        //文本表单参数
        textParams["sign"] = AESUtils.md5()
        textParams["timeStamp"] = AESUtils.getTime().toString()
        textParams["nonceStr"] = AESUtils.getPow()
        textParams["platform"] = "2"
        // If activity is null, let yields null and toString sends the text "null".
        textParams["version"] = activity?.let { AESUtils.getAppVersionName(it) }.toString()
        textParams["token"] = SharedUtil.get().getString("token", "")
        //文件参数
        val uploadContents = HashMap<String, Any>()
        uploadContents["file"] = file
        RequestManager
            .getInstance()
            .requestPostByAsynWithForm1(RequestManager.url.toString() + "api/com/v1/upload", textParams, uploadContents, object : RequestClientBack() {
                override fun onFail(e: String?) {
                    SmartToast.fail(e)
                    bHideLoading()
                }

                override fun onResponse(response: JSONObject?) {
                    // The "data" field holds the stored image name; it is kept in teamImgName
                    // because httpBJOk loads the cover from it.
                    teamImgName = response!!.getString("data")
                    if (typeID == 0) {
                        // The loading indicator stays on for a cover until the presenter calls
                        // httpBJOk or httpFile.
                        presenter.selectBJ(teamImgName,baby.baby_id)
                    } else if (typeID == 1) {
                        bHideLoading()
                        hadImagBaby = teamImgName
                        Glide.with(activity).load(hadImagBaby).error(R.mipmap.qz_time_face1).into(user_information_pic)
                    }
                }
            })
    }

    var teamPicImgName = ""
    var teamImgName = ""
    var teamPicPath = ""
    var hadImagBaby = ""
    /**
     * Maps the radio ids onto sexSelect and relation; radio4 sets nothing here, because its
     * relation arrives later in onActivityResult.
     */
    fun onRadioButtonClicked(view: View) {
        when (view.getId()) {
            R.id.radio0 ->
                sexSelect = "男"
            R.id.radio1 ->
                sexSelect = "女"
            R.id.radio2 -> {
                relation = "妈妈"
            }
            R.id.radio3 -> {
                relation = "爸爸"
            }
            R.id.radio4 ->
                openActivityResout(RelationshipAct::class.java, 3333)
        }
    }

    var relation = ""
    var sexSelect = "男"
    var birthday = ""
    var mycity = ""
    /**
     * Reports a failed presenter request and removes the loading indicator that was shown for an
     * upload or a save.
     */
    override fun httpFile(msg: String) {
        bHideLoading()
        SmartToast.error(msg)
    }
    override fun httpBJOk() {
        bHideLoading()
        Glide.with(activity).load(teamImgName).into(iv_userBunler)
    }
    override fun httpOk() {
        bHideLoading()
        // Posts the string event "refreshVideo" on the default bus before closing.
        EventBus.getDefault().post("refreshVideo")
        finish()
    }

    /**
     * Holds the blood type name; it stays empty until it is loaded in setData or picked in the
     * blood type picker.
     */
    var XX = ""
}
