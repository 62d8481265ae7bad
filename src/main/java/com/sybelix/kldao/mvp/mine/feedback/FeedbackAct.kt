/*
 * Screen where the user types feedback and submits it to the server. init sets the title bar texts
 * and wires the listeners. Typing updates a character counter and greys the submit text while the
 * field is empty. Tapping submit checks for empty content, then feedback posts the text and closes
 * the screen on success.
 */
package com.sybelix.kldao.mvp.mine.feedback

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.StringUtil
import org.json.JSONObject

class FeedbackAct : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<TextView>(R.id.tvTitle).text = "意见反馈"
        findViewById<TextView>(R.id.tvRight).text = "提交"
        // The submit text starts in the theme colour; after that, the text watcher sets its colour
        // based on whether the field is empty.
        findViewById<TextView>(R.id.tvRight).setTextColor(ContextCompat.getColor(activity, R.color.theme))
        onClick()
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tvRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val content = findViewById<EditText>(R.id.etContent).text.toString()
                // StringUtil.isEmpty checks the content before any request is made; empty input
                // only shows a warning.
                if (StringUtil.isEmpty(content)) {
                    SmartToast.warning("请输入反馈内容")
                } else {
                    feedback(content)
                }
            }
        })

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length over 100, for example "12/100" after twelve characters.
                findViewById<TextView>(R.id.tvCount).text = "${s?.length}/100"
                // Grey marks empty input and the theme colour marks sendable input. This is only a
                // visual cue: the click handler runs either way and does its own empty check.
                if (StringUtil.isEmpty(s.toString())) {
                    findViewById<TextView>(R.id.tvRight).setTextColor(ContextCompat.getColor(activity, R.color.gray_9))
                } else {
                    findViewById<TextView>(R.id.tvRight).setTextColor(ContextCompat.getColor(activity, R.color.theme))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    /**
     * Posts the text as content. On success it shows a toast and finishes; on failure or a network
     * error it only shows a toast, so the screen stays open with the text kept for another try.
     */
    fun feedback(content: String) {
        val params = JSONObject()
        params.put("content", content)
        OpickLoader.onHeadPost(activity, RequestURL.feedback, params, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                SmartToast.success("提交成功")
                finish()
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
            }

        })
    }

    /**
     * Supplies the layout resource for this screen.
     */
    override fun initViewId(): Int {
        return R.layout.act_mine_feedback
    }
}
