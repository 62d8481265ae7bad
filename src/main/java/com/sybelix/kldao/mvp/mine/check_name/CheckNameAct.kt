/*
 * Runs the real-name verification screen: the user types a name and job number and picks a
 * department on DepartmentAct, which returns it through onActivityResult. Submit validates the
 * three inputs in order and posts them to the server. It shows a loading dialog that each of the
 * three callbacks hides again. setView runs at start and again after a successful verification.
 */
package com.sybelix.kldao.mvp.mine.check_name

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Department
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.StringUtil
import org.json.JSONObject

/**
 * 实名认证
 */
class CheckNameAct : BaseActivity() {

    lateinit var adapter: BaseQuickAdapter<Department, BaseViewHolder>
    /**
     * Stays as this default until a selection comes back in onActivityResult. Submit refuses it
     * while deptId is not positive or deptName is empty.
     */
    var department = Department()

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<TextView>(R.id.tvTitle).text = "实名认证"

        onClick()
        setView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return without an intent leaves the previous department untouched; resultCode is not
        // checked, so only the intent and request code decide.
        if (data == null) return
        if (requestCode == REQUEST_CODE) {
            val bundle = data.extras
            if (bundle != null) {
                // Requires the "department" extra to hold a Department; the non-null cast throws
                // if it is absent or of another type.
                department = bundle.getSerializable("department") as Department
                findViewById<TextView>(R.id.tvDepartmentSelect).text = department.deptName
            }
        }
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.llDepartment).setOnClickListener {
            // Opens the picker for a result under REQUEST_CODE, the same code onActivityResult
            // matches before reading the extra.
            openActivityResult(DepartmentAct::class.java, REQUEST_CODE)
        }

        // Reads both fields fresh on each tap, so edits made after a failed check are picked up on
        // the next press.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val name = findViewById<EditText>(R.id.etName).text.toString()
            val jobNumber = findViewById<EditText>(R.id.etJobNumber).text.toString()
            if (StringUtil.isEmpty(name)) {
                SmartToast.warning("请输入姓名")
                return@setOnClickListener
            }
            if (StringUtil.isEmpty(jobNumber)) {
                SmartToast.warning("请输入工号")
                return@setOnClickListener
            }
            // Rejects the default or an incomplete selection, for example deptId 0 or a blank
            // deptName, before any request is made.
            if (department.deptId <= 0 || StringUtil.isEmpty(department.deptName)) {
                SmartToast.warning("请输入部门")
                return@setOnClickListener
            }

            realNameAuthentication(name, jobNumber, department.deptId)

        }
    }

    fun realNameAuthentication(name: String, jobNumber: String, deptId: Int) {
        // The dialog is shown before posting, so each callback below must hide it or it would stay
        // on screen.
        bShowLoading("认证中，请稍后...")
        val obj = JSONObject()
        obj.put("staffName", name)
        obj.put("staffNo", jobNumber)
        obj.put("deptId", deptId)
        OpickLoader.onHeadPost(activity, RequestURL.realNameAuthentication, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                bHideLoading()
                SmartToast.success("认证成功")
                setView()
            }

            override fun onFail(baseBean: BaseBean) {
                bHideLoading()
                SmartToast.fail(baseBean.msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                bHideLoading()
                SmartToast.error(errorMeg)
            }
        })
    }

    override fun initViewId(): Int {
        return R.layout.act_mine_check_name
    }

    fun setView() {

    }

}
