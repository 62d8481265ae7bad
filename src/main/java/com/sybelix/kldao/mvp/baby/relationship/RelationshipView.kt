/*
 * Contract the relationship screen implements for showing error messages.
 */
package com.sybelix.kldao.mvp.baby.relationship

interface RelationshipView {
    /**
     * 通用错误提示
     */
    fun httpFile(msg: String)
}
