/*
 * Two string lists, image and text, each mutable and starting empty.
 */
package com.sybelix.kldao.bean

class ClockResultData{
    var image:MutableList<String> = mutableListOf<String>()
    var text:MutableList<String> = mutableListOf<String>()
}
