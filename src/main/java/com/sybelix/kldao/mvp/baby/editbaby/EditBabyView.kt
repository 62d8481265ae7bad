/*
 * Callbacks a presenter uses to report baby edit and background results.
 */
package com.sybelix.kldao.mvp.baby.editbaby

interface EditBabyView {

    fun httpOk()

    fun httpFile(msg: String)

    fun httpBJOk()
}
