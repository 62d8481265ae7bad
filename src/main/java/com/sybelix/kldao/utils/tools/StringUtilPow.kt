/*
 * Builds random alphanumeric strings whose length falls between two inclusive bounds.
 */
package com.sybelix.kldao.utils.tools

import java.util.Random

object StringUtilPow {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    /**
     * 随机字符串，长度在 min--max 之间
     */
    fun getRandomStr(min: Int, max: Int): String {
        val random = Random()
        // The bound covers the whole span, so min 4 and max 6 give 4 plus 0..2, a length from 4 to
        // 6.
        val length = min + random.nextInt(max - min + 1)
        val sb = StringBuilder(length)
        for (i in 0 until length) {
            sb.append(CHARS[random.nextInt(CHARS.length)])
        }
        return sb.toString()
    }
}
