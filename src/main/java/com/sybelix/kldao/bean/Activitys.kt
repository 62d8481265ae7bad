/*
 * Groups Lists entries under a category id, name and description, all starting empty.
 */
package com.sybelix.kldao.bean

class Activitys {
    var cate_id: String = ""
    var cate_name: String = ""
    var desc: String = ""
    var list: MutableList<Lists> = mutableListOf<Lists>()

}
