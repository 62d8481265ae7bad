/*
 * One page of FeedbackListItem entries with current_page, last_page, per_page and total counts.
 */
package com.sybelix.kldao.bean

class FeedbackList {
    var current_page = 0
    var last_page = 0
    var per_page = 0
    var total = 0
    var data = mutableListOf<FeedbackListItem>()
}
