/*
 * Declares the loading show and hide calls for views.
 */
package com.sybelix.kldao.mvp.basemvp

interface IBaseView {
       /*
    显示加载中方法
     */
    fun showLoading(text: String)
      /*
    隐藏加载中方法
     */
    fun hideLoading()
}
