/*
 * One record in a BabyTimeList page, keyed by record_id and carrying free-form string tags.
 */
package com.sybelix.kldao.bean

class BabyTimeListItem {
    var record_id: Int = 0
    var title: String = ""
    var member_id: Int = 0
    var type_id: Int = 0
    var date: String = ""
    var tag: MutableList<String> = mutableListOf<String>()
    /**
     * multi starts as an empty mutable list rather than null, as tag does.
     */
    var multi: MutableList<String> = mutableListOf<String>()
    var location: String = ""
    var member_name: String = ""
    var create_at: String = ""
    var age: String = ""
    var week: String = ""

}
