/*
 * Carries one text string together with its size, color and four padding values.
 */
package com.sybelix.kldao.bean

class BitmapTextList(var mytext:String,var textSize :Int,var textColor:Int,var textPandingLeft:Int,var textPandingRight:Int,var textPandingTop:Int,var textPandingBoot:Int){

}
