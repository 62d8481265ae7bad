package com.sybelix.kldao.dialog

import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * The agreement popup shown before login: agreeing is remembered, so LoginAct stops showing it.
 */
class LoginAgreementPopup(activity: RxAppCompatActivity) : AgreementPopup(activity) {

    override fun onAgree() {
        SharedUtil.get().saveBoolean(AppSetting.OPEN_AGREEMENT, true)
    }

}
