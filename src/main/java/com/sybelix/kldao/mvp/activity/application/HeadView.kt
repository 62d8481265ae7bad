/*
 * Callbacks through which the presenter hands region lists, submit success or error messages back
 * to its view.
 */
package com.sybelix.kldao.mvp.activity.application

import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess

interface HeadView {

    fun httpNO(msg:String)

    fun provinceOK(provincess: List<Provincess>)

    fun cityOK(provincess: List<Citys>)

    fun countyOK(provincess: List<Countys>)

fun comintOK()

}
