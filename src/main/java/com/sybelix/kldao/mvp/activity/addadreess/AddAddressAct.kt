/*
 * Shows a form for adding or editing a shipping address. `initView` reads `pageType` from the
 * intent's "bundle" extra, and type 1 fills the form from a JSON string. Tapping a province, city
 * or county row asks the presenter for that level's list. The presenter answers through
 * `provinceOK`, `cityOK` or `countyOK`, each of which opens a one-column picker, and choosing a
 * higher level clears the levels below it. Submit checks the region IDs and text fields, then
 * calls `addAddres` or `editAddres`. The `dakaOk` callback posts "refreshAddress" and closes the
 * screen.
 */
package com.sybelix.kldao.mvp.activity.addadreess

import android.os.Bundle

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity

import kotlinx.android.synthetic.main.act_add_address.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AddAddressAct : BaseMvpActivity<AddAddressView, AddAddressPresenter>(), AddAddressView {
    lateinit var dataJson: JSONObject
    /**
     * Mirrors the default switch and is sent as "1" or "0" on submit.
     */
    var isMr = false
    /**
     * 0 shows the add title and calls `addAddres`; any other value shows the edit title and calls
     * `editAddres`, but only 1 loads prefill data.
     */
    var pageType = 0
    lateinit var pvOptions: OptionsPickerView<Any>
    /**
     * An empty string means this level is not chosen yet; the checks in `onClink` rely on that.
     */
    var provinceID = ""
    var cityID = ""
    var countyID = ""
    /**
     * Set only by `setData` and sent only with `editAddres`.
     */
    var address_id = ""
    /*生命周期*/
    override fun initPresenter(): AddAddressPresenter {
        return AddAddressPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        initView()
        onClink()
    }
    /*初始化*/
    fun initView() {
        // Falls back to 0 (add mode) when the bundle has no "pageType" key.
        pageType = intent.getBundleExtra("bundle").getInt("pageType", 0)
        if (pageType == 1) {
            val msg = intent.getBundleExtra("bundle").getString("data", "")
            // With empty data, `setData` is skipped and `dataJson` stays uninitialized, so no
            // other code may read it in that case.
            if (msg.isNotEmpty()) {
                dataJson = JSONObject(msg)
                setData()
            }
        }

        if (pageType == 0) {
            tvTitle.text = "新增地址"
        }else{
            tvTitle.text = "修改地址"
        }
        ivBack.setOnClickListener {
            finish()
        }

    }
    /*填充数据*/
    fun setData() {
        // `JSONObject.getString` throws if a key is missing, so every key read here must be
        // present in the data.
        et_name.setText(dataJson.getString("name"))
        et_phon.setText(dataJson.getString("mobile"))
        tv_ctProvince.setText(dataJson.getString("province_name"))
        tx_ctCity.setText(dataJson.getString("city_name"))
        tx_ctCounty.setText(dataJson.getString("district_name"))
        et_dres.setText(dataJson.getString("detail"))
        provinceID = dataJson.getString("province_id")
        cityID = dataJson.getString("city_id")
        countyID = dataJson.getString("district_id")
        address_id = dataJson.getString("address_id")
        // `isMr` is set directly because `onClink`, which attaches the switch listener, runs after
        // `initView`, so setting `isChecked` here does not reach the listener.
        if (dataJson.getString("is_default") == "1") {
            sc_isMR.isChecked = true
            isMr = true
        }
    }
    /*点击事件*/
    fun onClink() {
        rl_ctProvince.setOnClickListener {
            presenter.httpProvince()
        }
        rl_ctCity.setOnClickListener {
            // Cities are fetched by province ID, so the province must be picked first; the county
            // row works the same way with the city ID.
            if (provinceID == "")
                SmartToast.show("请先选择省份！")
            else
                presenter.httpCity(provinceID)
        }
        rl_ctCounty.setOnClickListener {
            if (cityID == "")
                SmartToast.show("请先选择市！")
            else
                presenter.httpCounty(cityID)
        }
        sc_isMR.setOnCheckedChangeListener { _, b -> isMr = b }
        tv_comintDress.setOnClickListener {
            // Checks run in order (region, name, phone, detail), and only the first failure is
            // shown.
            if (provinceID.isEmpty() || cityID.isEmpty() || countyID.isEmpty()) {
                SmartToast.show("请选择完整地址")
                return@setOnClickListener
            }
            if (et_name.text.toString().isEmpty()) {
                SmartToast.show("请输入姓名")
                return@setOnClickListener
            }
            if (et_phon.text.toString().isEmpty()) {
                SmartToast.show("请输入手机号")
                return@setOnClickListener
            }
            if (et_dres.text.toString().isEmpty()) {
                SmartToast.show("请输入详细地址")
                return@setOnClickListener
            }
            // For example, a checked switch sends "1" and an unchecked one sends "0".
            val isDefault = if (isMr) "1" else "0"
            if (pageType == 0) {
                presenter.addAddres(et_name.text.toString(),et_phon.text.toString(),provinceID,cityID,countyID,et_dres.text.toString(),isDefault)
            } else {
                presenter.editAddres(et_name.text.toString(),et_phon.text.toString(),provinceID,cityID,countyID,et_dres.text.toString(),isDefault,address_id)
            }
        }
    }
    /*接口回调*/
    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
    }

    /**
     * The success callback for both add and edit; the posted string lets subscribers reload the
     * address list.
     */
    override fun dakaOk(data: String) {
        EventBus.getDefault().post("refreshAddress")
        finish()
    }
    /*对话框*/
    override fun provinceOK(provincess: MutableList<Provincess>) {
        // Each call builds a new picker and replaces `pvOptions`. The selection index `options1`
        // indexes `presenter.province`, not the list passed in.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            provinceID = presenter.province[options1].province_id
            // The old city and county belong to the previous province; clearing them makes submit
            // fail until the user picks again.
            cityID = ""
            countyID = ""
            tx_ctCity.text = ""
            tx_ctCounty.text = ""
            tv_ctProvince.text = presenter.province[options1].name
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("省份选择")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setContentTextSize(18)//滚轮文字大小
                .build<Any>()
        // Passing null for the second and third lists leaves only one wheel column.
        pvOptions.setPicker(presenter.province, null, null)//一级选择器
        pvOptions.show()
    }

    override fun cityOK(provincess: MutableList<Citys>) {
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            cityID = presenter.city[options1].city_id
            // A new city invalidates the chosen county, so it is cleared; the province is kept.
            countyID = ""
            tx_ctCounty.text = ""
            tx_ctCity.text = presenter.city[options1].name
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("城市选择")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setContentTextSize(18)//滚轮文字大小
                .build<Any>()
        pvOptions.setPicker(presenter.city, null, null)//一级选择器
        pvOptions.show()
    }

    override fun countyOK(provincess: MutableList<Countys>) {
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            countyID = presenter.county[options1].district_id
            tx_ctCounty.text = presenter.county[options1].name
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("区域选择")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setContentTextSize(18)//滚轮文字大小
                .build<Any>()
        pvOptions.setPicker(presenter.county, null, null)//一级选择器
        pvOptions.show()
    }

    /**
     * Supplies the layout that the synthetic view properties used above are bound to.
     */
    override fun initViewId(): Int {
        return R.layout.act_add_address
    }
}
