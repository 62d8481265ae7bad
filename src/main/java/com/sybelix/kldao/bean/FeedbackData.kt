/*
 * Wraps a FeedbackList page and cate strings; reading list before assignment throws.
 */
package com.sybelix.kldao.bean

class FeedbackData {
    lateinit var list: FeedbackList
    var cate = mutableListOf<String>()
}
