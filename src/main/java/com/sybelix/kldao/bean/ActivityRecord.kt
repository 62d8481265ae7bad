/*
 * Pairs an activity name with its create_at string, and both default to empty.
 */
package com.sybelix.kldao.bean

class ActivityRecord{
    var activity_name: String = ""
    var create_at: String = ""

}
