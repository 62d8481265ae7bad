/*
 * Profile counts stored as Strings; only follow_status is an Int, default 0.
 */
package com.sybelix.kldao.bean

class UserInforData {
    var total_time="";
    var activities="";
    var days="";
    var moment="";
    var signs="";
    var fans="";
    var follow="";
    var follow_status=0;
}
