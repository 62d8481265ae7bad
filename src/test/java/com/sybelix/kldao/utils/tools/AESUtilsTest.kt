/*
 * Checks that AESUtils.md5 signs apiKey, nonceStr and timeStamp as one concatenated string, stores
 * that nonce and a timestamp in seconds, and draws a new nonce on each call.
 */
package com.sybelix.kldao.utils.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger
import java.security.MessageDigest

class AESUtilsTest {

    @Test
    fun md5SignsKeyNonceAndTimestampAndRenewsTheNonce() {
        val sign = AESUtils.md5()
        val pow = AESUtils.pow
        assertTrue(pow.length in 3..18)
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - AESUtils.time) < 5)
        val expected = MessageDigest.getInstance("MD5")
            .digest(("apiKey=" + AESUtils.KEY + "nonceStr=" + pow + "timeStamp=" + AESUtils.time).toByteArray())
        // %032x keeps leading zeros, so this gives all 32 hex digits of the digest.
        assertEquals(String.format("%032x", BigInteger(1, expected)), sign)
        AESUtils.md5()
        assertNotEquals(pow, AESUtils.pow)
    }
}
