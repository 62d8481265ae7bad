/*
 * View contract through which a presenter delivers a failure message, a MyBiby list and a
 * completion signal.
 */
package com.sybelix.kldao.mvp.main.video

import com.sybelix.kldao.bean.MyBiby

interface IVideoView {
    fun httpFile(msg:String)
    fun provinceOK(bibys: List<MyBiby>)
    fun deletOK()
}
