package com.sybelix.kldao.bean

import java.io.Serializable

/**
 * 部门信息数据类
 */
class Department : Serializable {
    /**
     * deptName
     */
    var deptName: String = ""

    /**
     * Sent as deptId when the member is verified; 0 means no department was picked.
     */
    var deptId: Int = 0

    var parentId: Int = 0

}
