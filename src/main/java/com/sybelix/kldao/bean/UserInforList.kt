package com.sybelix.kldao.bean

class UserInforList {
    /**
     * Paging values are strings; convert them before comparing current_page with last_page.
     */
    var total="";//总数
    var per_page="";//每页条数
    var current_page="";//当前页
    var last_page="";//总页数
    var data= mutableListOf<DynamicList>();
}
