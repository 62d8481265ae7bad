/*
 * Callbacks the presenter uses to return contacts, error messages or delete confirmation.
 */
package com.sybelix.kldao.mvp.activity.lianxiren

import com.sybelix.kldao.bean.ChangYong

interface LianXiRenView{
    fun httpFile(msg: String)
    fun httpOk(changyongList: List<ChangYong>)
    fun deletOk()
}
