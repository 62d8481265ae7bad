/*
 * Callbacks the presenter uses to deliver success text, the three region lists, and failure
 * messages to the screen.
 */
package com.sybelix.kldao.mvp.activity.addadreess

import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess

interface AddAddressView{
    fun dakaOk(data:String)
    fun provinceOK(provincess: MutableList<Provincess>)
    fun cityOK(provincess: MutableList<Citys>)
    fun countyOK(provincess: MutableList<Countys>)
    fun httpFile(msg:String)
}
