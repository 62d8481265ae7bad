/*
 * Groups stateless string helpers: emptiness checks, lenient parsing with fallbacks, number and
 * percent formatting, random identifiers and digit-to-Chinese-numeral conversion. isEmpty is the
 * shared emptiness rule used by the parsers and formatters, and toChinese feeds getZKText. Most
 * parse helpers swallow exceptions, but parseToDouble, stringMult and formatDouble(String) let
 * NumberFormatException escape.
 */
package com.sybelix.kldao.utils.tools

import android.widget.EditText

import java.security.SecureRandom
import java.text.DecimalFormat
import java.util.UUID
import java.util.regex.Pattern

object StringUtil {

    /**
     * Swaps exception class names inside a message for the phrase "data error", so raw exception
     * text shown to users reads as a generic error.
     */
    fun filterNullPointerException(str: String): String {
        var str = str
        if (!isEmpty(str)) {
            str = str.replace("java.lang.NullPointerException", "数据错误", false)
            str = str.replace("java.lang.RuntimeException", "数据错误", false)
        }
        return str
    }

    /**
     * Trims the field text before parsing. Blank text or unparsable text yields 0.0.
     */
    fun getEditTextNumber(et: EditText): Double {
        var value = 0.0
        if (!isEmpty(et.text.toString().trim()))
            try {
                value = java.lang.Double.valueOf(et.text.toString().trim())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        return value
    }

    /**
     * Requires exactly 11 characters after trimming, a leading 1 and digits only. For example,
     * "13800001111" passes and "2380000111" fails.
     */
    fun isPhoneNum(phone: String): Boolean {
        return (phone.trim().length == 11 && phone.trim().startsWith("1")
                && Pattern.compile("[0-9]*").matcher(phone.trim()).matches())
    }

    /**
     * 将字符串转换成Integer，失败时返回defaultValue
     */
    fun parseInt(str: String, defaultValue: Int): Int {
        var value: Int
        try {
            // The string is not trimmed, so " 5" fails to parse and returns defaultValue.
            value = Integer.valueOf(str)!!
        } catch (e: Exception) {
            value = defaultValue
        }

        return value
    }

    /**
     * 将字符串转换成Long，失败时返回defaultValue
     */
    fun parseLong(str: String, defaultValue: Long): Long {
        var value: Long
        try {
            value = java.lang.Long.valueOf(str)
        } catch (e: Exception) {
            value = defaultValue
        }

        return value
    }

    fun dotToPercent(value: String): String {
        var value = value
        try {
            // The float is multiplied by 100 and printed with its decimal part, so "0.5" gives
            // "50.0%". Any parse failure gives "0%".
            value = (java.lang.Float.valueOf(value) * 100).toString() + "%"
        } catch (e: Exception) {
            value = "0%"
        }

        return value
    }

    /**
     * Returns true for null, "", or text that trims to "null" or "NULL". Whitespace-only text such
     * as "  " counts as not empty.
     */
    fun isEmpty(value: String?): Boolean {
        return if (null != value && !value.isEmpty() && "null" != value.trim { it <= ' ' }
                && "NULL" != value.trim { it <= ' ' }) {
            false
        } else {
            true
        }
    }

    fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            // Matches runs of whitespace and single quotes, so "a b'c\n" becomes "abc".
            val p = Pattern.compile("\\s*|\t|\r|\n|'")
            val m = p.matcher(str)
            dest = m.replaceAll("")
        }
        return dest
    }

    fun getGUID(): String {
        val randomGUID: StringBuilder = StringBuilder()
        val secureRandom = SecureRandom()
        // Builds 16 characters. For each one, a digit, an uppercase letter or a lowercase letter
        // is picked with equal chance, and then a random member of that group is used.
        for (i in 0..15) {
            when (secureRandom.nextInt(3)) {
                0 -> randomGUID.append(secureRandom.nextInt(10))
                1 -> randomGUID.append(('A'.toInt() + secureRandom.nextInt(26)).toChar())
                2 -> randomGUID.append(('a'.toInt() + secureRandom.nextInt(26)).toChar())
            }
        }
        return randomGUID.toString()
    }

    fun uuid(): String {
        // Removes the dashes from a random UUID, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-".toRegex(), "")
    }

    fun setNum(num: Double): String {
        // Zero maps to an empty string, which leaves input fields blank. Any other value goes
        // through formatNum, so 3.0 gives "3.0".
        return if (num == 0.0) "" else "" + formatNum(num)
    }

    fun setMoney(money: Double): String {
        return if (money == 0.0) "" else "" + money.toString()
    }

    fun parseToInteger(value: String): Int {
        var result = 0
        var str = value
        try {
            // An empty string is parsed as "0". Any other parse failure is swallowed, and result
            // stays 0.
            if (isEmpty(str)) {
                str = "0"
            }
            result = Integer.parseInt(str)
        } catch (e: Exception) {
        }

        return result
    }

    fun parseToDouble(value: String): Double {
        var str = value
        if (isEmpty(str)) {
            str = "0"
        }
        // Text that is not empty but not numeric throws NumberFormatException, because nothing
        // here catches it.
        return java.lang.Double.parseDouble(str)

    }

    fun stringMult(value1: String, value2: String): Double {
        return parseToDouble(value1) * parseToDouble(value2)
    }

    fun formatDouble(money: Double): String {
        // Rounds to two decimals, so 3.14159 gives "3.14". Zero is special-cased to "0.00".
        return if (0.0 == money) "0.00" else "" + DecimalFormat("#.00").format(money)
    }

    fun formatDouble(money: String): String {
        // Formats to two decimals and then parses back to Double, which drops trailing zeros. For
        // example, "2.50" gives "2.5" and "3.14159" gives "3.14".
        return "" + java.lang.Double.valueOf(DecimalFormat("#.00").format(money.toDouble())).toString()
    }

    fun formatNum(num: Double): String {
        return "" + java.lang.Double.valueOf(num).toString()

    }

    fun formatNum(num: String): String {
        return "$num"

    }

    fun formatDiscount(discount: Double): String {
        // The "#" pattern rounds to a whole number with half-even rounding, so 85.6 gives "86%".
        return DecimalFormat("#").format(discount) + "%"
    }

    fun formatDiscount(discount: String): String {
        return DecimalFormat("#").format(if (isEmpty(discount)) 0.0 else parseToDouble(discount)) + "%"
    }

    /**
     * Turns a fraction into two Chinese digits and leaves out zero digits. For example, 0.85 gives
     * tenths 8 ("八") and hundredths 5 ("五"), so "八五". For 0.8, the hundredths digit is 0, which is
     * dropped, leaving "八".
     */
    fun getZKText(zkDiscount: Double): String {
        var zkDiscount = zkDiscount
        var result = ""

        val num = (zkDiscount * 10).toInt()
        val pre = StringUtil.toChinese(num.toString() + "")
        // The value is rounded to whole hundredths before taking the last digit, so floating error
        // such as 84.9999 still counts as 85.
        zkDiscount = Math.round(zkDiscount * 100).toDouble()
        val endNum = (zkDiscount % 10).toInt()
        val end = StringUtil.toChinese(endNum.toString() + "")

        if ("零" != pre) {
            result += pre
        }

        if ("零" != end) {
            result += end
        }
        return result
    }

    /**
     * Reads digits from left to right. A non-zero digit other than the last gets the unit for its
     * position, counted back from the end through d. For example, "25" gives "二十" + "五" = "二十五",
     * and "105" gives "一百" + "零" + "五".
     */
    fun toChinese(num: String): String {
        val c = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
        val d = arrayOf("十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千")
        val len = num.length
        var i = 0
        var result = ""
        while (i < len) {
            // Expects only the characters 0 to 9. Any other character gives an index outside c and
            // throws.
            val n = (num[i] - '0').toInt()
            result += if (i == len - 1 || n == 0) {
                c[n]
            } else {
                c[n] + d[len - 2 - i]
            }
            i++
        }
        return result
    }

    fun parse(str: String?): String{
        return str?:""
    }

    /**
     * Maps one digit 0 to 9 to its Chinese numeral, in the financial forms when isBig is true. Any
     * value outside 0 to 9 returns "".
     */
    fun intToChinese(digit: Int, isBig: Boolean = false): String {
        if (isBig) {
            when (digit) {
                0 -> return "零"
                1 -> return "壹"
                2 -> return "贰"
                3 -> return "叁"
                4 -> return "肆"
                5 -> return "伍"
                6 -> return "陆"
                7 -> return "柒"
                8 -> return "捌"
                9 -> return "玖"
                else -> return ""
            }
        } else {
            when (digit) {
                0 -> return "零"
                1 -> return "一"
                2 -> return "二"
                3 -> return "三"
                4 -> return "四"
                5 -> return "五"
                6 -> return "六"
                7 -> return "七"
                8 -> return "八"
                9 -> return "九"
                else -> return ""
            }
        }
    }
}
