/*
 * Converts strings, doubles and floats to ints or to values rounded at a decimal scale, and adds,
 * subtracts, multiplies and divides through BigDecimal. Most helpers map an empty string to zero
 * and round HALF_UP.
 */
package com.sybelix.kldao.utils.tools

import java.math.BigDecimal
import kotlin.math.roundToInt

object MathUtil{
    fun getInt(dou:String):Int{
        // Parses as a double and truncates toward zero: "3.9" gives 3, "-3.9" gives -3.
        return if (StringUtil.isEmpty(dou)) 0 else dou.toDouble().toInt()
    }
    fun getInt(dou:Double):Int{
        return dou.toInt()
    }
    fun getInt(f:Float):Int{
        return f.toInt()
    }
    fun getIntStr(dou:Double):String{
        return dou.toInt().toString()
    }
    fun getIntStr(dou:String):String{
        return if (StringUtil.isEmpty(dou)) "0" else dou.toDouble().toInt().toString()
    }
    fun getDouble(dou:Double,scale:Int=2):Double{
        // A scale of 0 or less rounds to the nearest integer instead; otherwise BigDecimal.valueOf
        // works from the decimal text, so 1.005 at scale 2 gives 1.01.
        return if (scale<=0) dou.roundToInt().toDouble()
        else (if (scale>0) BigDecimal.valueOf(dou).divide(BigDecimal(1),scale, BigDecimal.ROUND_HALF_UP).toDouble() else dou)
    }
    fun getDouble(dou:Int,scale:Int=2):Double{
        val d=dou.toDouble()
        return if (scale>0) BigDecimal.valueOf(d).divide(BigDecimal(1),scale, BigDecimal.ROUND_HALF_UP).toDouble() else d
    }
    fun getDouble(dou:String,scale:Int=2):Double{
        var big=if (StringUtil.isEmpty(dou))BigDecimal("0.0") else BigDecimal(dou)
        return (if (scale>0) big.divide(BigDecimal(1),scale, BigDecimal.ROUND_HALF_UP) else big).toDouble()
    }
    fun getDoubleStr(dou:Double,scale:Int=2):String{
        // Rounds HALF_UP, then trims: 1.5 at scale 2 becomes "1.50", then "1.5"; 2.0 becomes
        // "2.00", then "2".
        return if (scale<=0) "${dou.roundToInt()}"
        else "${deleteO(if (scale <= 0) "$dou" else BigDecimal.valueOf(dou).divide(BigDecimal(1),scale,BigDecimal.ROUND_HALF_UP).toString())}"
    }
    fun getDoubleDownStr(dou:Double,scale:Int=1):String{
        // ROUND_DOWN truncates toward zero: 2.79 at scale 1 gives "2.7".
        return if (scale<=0) "${dou.toInt()}"
        else "${deleteO(if (scale <= 0) "$dou" else BigDecimal.valueOf(dou).divide(BigDecimal(1),scale,BigDecimal.ROUND_DOWN).toString())}"
    }

    //去掉小数末尾最多两个0及多余的小数点
    fun deleteO(numStr:String):String{
        var temp=numStr
        if (temp.contains(".")){
            // With three trailing zeros only two go, so "1.000" becomes "1.0".
            if (temp.endsWith("0"))temp=temp.substring(0,temp.length-1)
            if (temp.endsWith("0"))temp=temp.substring(0,temp.length-1)
            if (temp.endsWith("."))temp=temp.substring(0,temp.length-1)

        }
        return temp
    }
    fun getDoubleStr(dou:String,scale:Int=2):String{
        val big=if (StringUtil.isEmpty(dou))BigDecimal("0.0") else BigDecimal(dou)
        var s="0.0"
        // No deleteO here, so "1.5" at scale 2 stays "1.50".
        if (scale>0) s=big.divide(BigDecimal(1),scale, BigDecimal.ROUND_HALF_UP).toString()
        return s
    }
    fun getFloat(flo:String): Float {
        return if (flo.isBlank())0f else flo.toFloat()
    }

    fun add(v1:String,v2:String,scale:Int):Double{
        return (if (StringUtil.isEmpty(v1))BigDecimal("0.0")else BigDecimal(v1)).add(if (StringUtil.isEmpty(v2))BigDecimal("0.0")else BigDecimal(v2)).divide(BigDecimal(1),scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    fun add(v1:Double,v2:Double):Double{
        // valueOf works from the decimal text, so 0.1 + 0.2 gives 0.3 instead of
        // 0.30000000000000004.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).toDouble()
    }

    fun add(v1:String,v2:String):Double{
        // Unlike the three-argument overload, empty strings are not mapped to zero here.
        return BigDecimal(v1).add(BigDecimal(v2)).toDouble()
    }

    fun sub(v1:Double,v2:Double):Double{
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).toDouble()
    }

    fun mul(v1:Double,v2:Double):Double{
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).toDouble()
    }

    fun div(v1:Double,v2:Double,scale:Int=2):Double{
        // A zero divisor becomes 1, so div(5.0, 0.0) is 5.0; the double quotient is then rounded,
        // so 10/3 gives 3.33.
        return getDouble(v1/if (0.0==v2)1.0 else v2,scale)
    }

}
