/*
 * Callbacks through which PutBabyPresenter reports post success or a failure message.
 */
package com.sybelix.kldao.mvp.baby.putbaby

interface PutBabyView {
    fun httpOk()
    fun httpNO(msg: String)
}
