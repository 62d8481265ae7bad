/*
 * A centred text-entry dialog that caps input at 20 characters and passes non-empty text back
 * through BackText when the agree button is tapped. The text watcher records the current text in
 * onTextChanged and trims it in afterTextChanged. Both buttons close the popup, and the builder
 * turns off outside-touch and back-press dismissal.
 */
package com.sybelix.kldao.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class EditTextPopup(var activity: RxAppCompatActivity, var backText: BackText) {


    /**
     * Returns the shown popup view so the caller can dismiss it or check its state.
     */
    fun show():BasePopupView{
        return XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(MyCenterPopupView()).show()
    }

    inner class MyCenterPopupView : CenterPopupView(activity) {
        /**
         * Maximum number of characters the watcher allows.
         */
        val num = 20
        /**
         * Set on every text change and read in afterTextChanged to decide whether to trim.
         */
        var wordNum:CharSequence?=null
        override fun onCreate() {
            findViewById<EditText>(R.id.et_textMsg).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    wordNum = p0
                }

                // Drops the character just typed once the text exceeds the limit
                override fun afterTextChanged(p0: Editable?) {
                    // The character before the cursor is the one just typed. For example, typing a
                    // 21st character at the end leaves the cursor at 21, so range 20..21 is
                    // deleted.
                    var selectionStart: Int = findViewById<EditText>(R.id.et_textMsg).getSelectionStart()
                    val selectionEnd: Int = findViewById<EditText>(R.id.et_textMsg).getSelectionEnd()
                    if (wordNum!!.length > num) {
                        p0?.delete(selectionStart-1, selectionEnd)
                        // setText fires this watcher again. In the one-character case the text is
                        // then back at 20 characters, so no further delete happens.
                        findViewById<EditText>(R.id.et_textMsg).setText(p0)
                        // Moves the cursor to the end after setText.
                        findViewById<EditText>(R.id.et_textMsg).setSelection(findViewById<EditText>(R.id.et_textMsg).getText().length)
                    }
                }
            })


            findViewById<TextView>(R.id.tvDisagree).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
            findViewById<TextView>(R.id.tvAgree).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val text = findViewById<EditText>(R.id.et_textMsg).text.toString()
                    // Empty text is not delivered, but the popup closes either way.
                    if(text.length!=0){
                        backText.onBackText(text)
                    }
                    dismiss()
                }
            })
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_edittext}

        /**
         * The width cap and the preferred width are both 80% of the window width.
         */
        override fun getMaxWidth(): Int {return (XPopupUtils.getWindowWidth(context) * 0.8f).toInt()}

        override fun getMaxHeight(): Int {return (XPopupUtils.getScreenHeight(context) * 0.5f).toInt()}

        /**
         * Prefers 30% of the screen height, and getMaxHeight caps it at 50%.
         */
        override fun getPopupHeight(): Int {return (XPopupUtils.getScreenHeight(context) * 0.3f).toInt()}

        override fun getPopupWidth(): Int { return (XPopupUtils.getWindowWidth(context) * 0.8f).toInt()}

        override fun getPopupAnimator(): PopupAnimator {return super.getPopupAnimator()}
    }

    interface BackText{
        fun onBackText(msg:String)
    }


}
