/*
 * Callbacks through which AddBabyPresenter reports a successful or failed add.
 */
package com.sybelix.kldao.mvp.baby.addbaby

interface AddBabyView {
    fun httpOk(msg: String)

    fun httpFile(msg: String)

}
