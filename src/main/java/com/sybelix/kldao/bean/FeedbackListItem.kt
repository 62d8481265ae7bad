/*
 * One question-and-answer pair keyed by qa_id, both texts empty by default.
 */
package com.sybelix.kldao.bean

class FeedbackListItem {
    var qa_id = 0
    var question = ""
    var answer = ""
}
