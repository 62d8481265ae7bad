/*
 * Activity for picking a department from a list fetched from the server, with a search box that
 * reorders and highlights matches. The order set in init matters: the adapter is built with a
 * loading view before the request goes out, because the network callbacks call the lateinit
 * adapter. A successful response fills departList and the adapter. Each text change copies
 * departList into showDepartList, sorts it by match position and rebinds. Tapping a row returns
 * the Department as the "department" extra with RESULT_CODE and finishes.
 */
package com.sybelix.kldao.mvp.mine.check_name

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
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
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_mine_check_name_department.*

import org.json.JSONArray

class DepartmentAct :BaseActivity() {

    /**
     * departList holds every entry from the server and is only appended to, while showDepartList
     * is rebuilt from it on each search so that reordering never disturbs the server order.
     */
    val departList = mutableListOf<Department>()
    val showDepartList = mutableListOf<Department>()
    /**
     * Assigned in initAdapter, and any earlier use throws because the property is lateinit.
     */
    lateinit var adapter : BaseQuickAdapter<Department , BaseViewHolder>

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true , R.color.white)
        tvTitle.text = "选择部门"
        onClick()
        initAdapter()
        deptList()
    }




    fun onClick(){
        ivBack.setOnClickListener {
            finish()
        }
        ivClean.setOnClickListener {
            etSearch.setText("")
        }
        etSearch.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                ivClean.visibility = if (StringUtil.isEmpty(p0.toString())) View.GONE else View.VISIBLE
                // Until the list has loaded, typing only toggles the clear button, and the loading
                // view stays in place.
                if (ArrayUtil.isEmpty(departList)) return
                showDepartList.clear()
                showDepartList.addAll(departList)
                // Entries containing the search text earlier come first; non-matching ones go last
                if(!StringUtil.isEmpty(p0.toString()) && showDepartList.size > 1){
                    // Entries with no match get the key 9999, which puts them after every match,
                    // and because sortBy is stable, ties keep the server order. For example,
                    // searching "部" puts "部门A" (index 0) before "市场部" (index 2).
                    showDepartList.sortBy { p0.toString().let { str -> it.deptName.indexOf(str).run { if (this < 0) 9999 else this } }  }
                }
                // Rebinding re-runs convert for every row, so each row's highlight follows the
                // current search text.
                adapter.setList(showDepartList)
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

    }

    fun initAdapter(){
        RecyManager.setBaseVertical(getActivity() , rcvDepartment)
        RecyManager.setItemDecoration(rcvDepartment , 0 , 2 , 0 , 0)
        adapter = object : BaseQuickAdapter<Department , BaseViewHolder>(R.layout.item_mine_department , mutableListOf()) {
            override fun convert(holder: BaseViewHolder, item: Department) {
                // When the search is empty, indexOf returns 0 and end is also 0, so the span is
                // empty and nothing shows red.
                val patten = etSearch.text.toString()
                val index = item.deptName.indexOf(patten )
                if(index >= 0){
                    val end = index + patten.length
                    val builder = SpannableStringBuilder(item.deptName);
                    val colorSpan= ForegroundColorSpan(Color.RED);
                    // The highlight covers [index, end), so searching "场" in "市场部" gives index 1
                    // and end 2 and colours only that character.
                    builder.setSpan(colorSpan,index ,end , Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
                    holder.setText(R.id.tvDepartmentName , builder)
                }else{
                    holder.setText(R.id.tvDepartmentName , item.deptName)
                }


                // The listener is set again on every bind, so it always captures the item
                // currently shown in that row.
                holder.getView<TextView>(R.id.tvDepartmentName).setOnClickListener {
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putSerializable("department" , item)
                    intent.putExtras(bundle)
                    setResult(RESULT_CODE , intent)
                    finish()
                }
            }
        }
        rcvDepartment.adapter = adapter
        // The loading view stays until one of the three callbacks swaps it for the list or for the
        // empty view.
        adapter.setEmptyView(getLoadingView())
    }

    /**
     * 部门列表
     */
    fun deptList(){
        OpickLoader.onHeadPost(getActivity(), RequestURL.deptList, null , object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // data is serialized back to JSON and parsed as an array. If parsing fails
                    // partway, the exception is only logged, and any entries added before the
                    // failure are kept.
                    val jsonArray = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                    for(i in 0 until jsonArray.length()){
                        departList.add(OpickLoader.gson.fromJson(jsonArray.getJSONObject(i).toString() , Department::class.java))
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                }
                // An empty or unparseable response shows the empty view in place of the loading
                // view.
                if(ArrayUtil.isEmpty(departList)){
                    adapter.setEmptyView(getEmptyView())
                }else{
                    adapter.setList(departList)
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // A server-side failure shows its message and clears the loading view, leaving the
                // list empty.
                SmartToast.fail(baseBean.msg)
                adapter.setEmptyView(getEmptyView())
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                adapter.setEmptyView(getEmptyView())
            }

        })
    }


    private fun getEmptyView(): View {
        // The RecyclerView is passed as parent so the layout params resolve, and attachToRoot is
        // false because the adapter attaches the view itself.
        return getLayoutInflater().inflate(R.layout.layout_empty, rcvDepartment, false)
    }

    private fun getLoadingView(): View {
        return getLayoutInflater().inflate(R.layout.layout_loading, rcvDepartment, false)
    }


    override fun initViewId(): Int {
        return R.layout.act_mine_check_name_department
    }
}
