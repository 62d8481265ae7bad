/*
 * Contract that lets MainPresenter ask the main screen to reload its data.
 */
package com.sybelix.kldao.mvp.main

interface IMainView {
    fun onRefresh()
}
