/*
 * The callbacks the presenter uses to report one page's result.
 */
package com.sybelix.kldao.mvp.activity.feedback

import com.sybelix.kldao.bean.FeedbackData

interface FeedbackView {
    fun httpFile(msg: String)
    fun httpOk(feedbackData: FeedbackData)
}
