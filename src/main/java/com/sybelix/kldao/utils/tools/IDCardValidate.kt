package com.sybelix.kldao.utils.tools

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 居民身份证号码校验
 */
object IDCardValidate {

    /**
     * First two digits of the region code: the provinces, plus 71 Taiwan, 81/82 Hong Kong/Macao and
     * 91 abroad.
     */
    private val PROVINCES = setOf(
        "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
        "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
        "71", "81", "82", "91"
    )

    // ISO 7064 MOD 11-2: weight of each of the first 17 digits, and the check character per remainder.
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private val CHECK_CODES = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')

    /**
     * Checks an 18-digit (or old 15-digit) ID number: length, digits, region, birth date and, for 18
     * digits, the check character. Returns idCard unchanged when it is valid, else the reason to show.
     */
    fun validate_effective(idCard: String): String {
        if (idCard.length != 15 && idCard.length != 18) {
            return "身份证号码长度应该为15位或18位！"
        }
        // The 15-digit form has no century and no check character.
        val body = if (idCard.length == 18) idCard.substring(0, 17) else idCard
        if (!body.all { it in '0'..'9' } ||
            (idCard.length == 18 && !(idCard[17] in '0'..'9' || idCard[17] == 'X' || idCard[17] == 'x'))
        ) {
            return "身份证号码格式错误，除最后一位外都应为数字！"
        }
        if (idCard.substring(0, 2) !in PROVINCES) {
            return "身份证号码地区编码错误！"
        }
        val birthday = if (idCard.length == 18) idCard.substring(6, 14) else "19" + idCard.substring(6, 12)
        if (!isValidBirthday(birthday)) {
            return "身份证号码出生日期无效！"
        }
        if (idCard.length == 18) {
            var sum = 0
            for (i in 0 until 17) {
                sum += (body[i] - '0') * WEIGHTS[i]
            }
            if (CHECK_CODES[sum % 11] != idCard[17].uppercaseChar()) {
                return "身份证号码校验位错误，不是有效的身份证号码！"
            }
        }
        return idCard
    }

    /**
     * birthday as yyyyMMdd: a real calendar date from 1900 up to today.
     */
    private fun isValidBirthday(birthday: String): Boolean {
        val format = SimpleDateFormat("yyyyMMdd")
        format.isLenient = false
        val date: Date = try {
            format.parse(birthday) ?: return false
        } catch (e: ParseException) {
            return false
        }
        return birthday.substring(0, 4).toInt() >= 1900 && !date.after(Date())
    }
}
