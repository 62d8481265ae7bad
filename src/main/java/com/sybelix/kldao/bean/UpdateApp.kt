/*
 * Update details kept as Strings that start empty, ifForce included.
 */
package com.sybelix.kldao.bean

class UpdateApp {
    var content="";
    var version="";
    var ifForce="";
    var type="";
    var downloadPath="";
}
