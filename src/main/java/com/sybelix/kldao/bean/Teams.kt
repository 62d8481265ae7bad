/*
 * Mutable team record: team_id is an Int, and every other field is a String.
 */
package com.sybelix.kldao.bean

//社团
class Teams {
    var team_id=0;
    var team_name="";
    var logo="";
    var monitor_name="";
    var sign_nums="";
    var member_limit="";
    var city_name="";
}
