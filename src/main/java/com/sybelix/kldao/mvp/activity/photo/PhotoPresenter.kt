/*
 * Presenter for the photo screen that only keeps the activity; it issues no requests and calls no
 * view methods.
 */
package com.sybelix.kldao.mvp.activity.photo

import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class PhotoPresenter : BasePresenter<PhotoView> {
    var activity: RxAppCompatActivity
    public constructor(activity: RxAppCompatActivity){
       this.activity=activity
    }
}
