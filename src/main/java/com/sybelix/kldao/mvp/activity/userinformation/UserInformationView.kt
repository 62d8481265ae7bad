/*
 * Callbacks the profile presenter uses to deliver profile data, the accumulated moment list,
 * confirmations and error messages.
 */
package com.sybelix.kldao.mvp.activity.userinformation

import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.UserInfor

interface UserInformationView {
    fun flowwerOk(msg:String)
    fun juBaoOk()

    fun httpFile(msg:String)
    fun httpSetData(userInfor: UserInfor)
    fun httpSetList(data: MutableList<DynamicList>)

}
