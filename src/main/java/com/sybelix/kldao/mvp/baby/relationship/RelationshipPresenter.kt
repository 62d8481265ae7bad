/*
 * Presenter for the relationship screen. It holds the activity it is given and adds no behaviour.
 */
package com.sybelix.kldao.mvp.baby.relationship

import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class RelationshipPresenter constructor(activity: RxAppCompatActivity) : BasePresenter<RelationshipView>() {
    var activity = activity
}
