/*
 * Callbacks that MyInforPresenter uses to deliver profile data, moment and check-in lists, follow
 * results and error messages to the screen.
 */
package com.sybelix.kldao.mvp.activity.myinfor

import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.MyDaka
import com.sybelix.kldao.bean.UserInfor

interface MyInforView {
    fun httpSetData(userInfor: UserInfor)
    fun httpSetList(data: MutableList<DynamicList>)
    fun flowwerOk(msg: String)
    fun httpDakaOk(myDakas: MutableList<MyDaka>)
    fun httpFile(msg: String?)
}
