/*
 * Banner entry: an Int banner_id plus String url, title and pic.
 */
package com.sybelix.kldao.bean

class UserInforBanner {
    var banner_id=0;
    var url="";
    var title="";
    var pic="";
}
