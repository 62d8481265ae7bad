/*
 * Presenter for the walk screen; it holds the activity and adds no behaviour.
 */
package com.sybelix.kldao.mvp.home.walk

import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class WalkPresenter(var activity : RxAppCompatActivity) : BasePresenter<IWalkView>() {

}
