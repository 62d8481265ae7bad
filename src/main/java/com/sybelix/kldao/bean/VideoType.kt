/*
 * Category record with an Int id, while title, removed, status and the create/update fields are
 * all Strings.
 */
package com.sybelix.kldao.bean

class VideoType{
        var id = 0

        var createBy = ""

        var createTime = ""

        var removed = ""

        var status = ""

        var title = ""

        var updateBy = ""

        var updateTime = ""
}
