/*
 * Encrypts and decrypts strings with AES in CBC mode using a fixed key and IV, carrying ciphertext
 * as Base64 text, and builds a request signature. md5 stores a fresh timestamp and random nonce in
 * time and pow, then hashes them together with the key. Callers read getPow and getTime after
 * calling md5 so that the values they send match the hash. It also reads the app's version name.
 */
package com.sybelix.kldao.utils.tools

import android.content.Context
import android.util.Base64
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtils {
    val KEY = "YOUR_AES_KEY"
    val IV_KEY = "0102030405060708"
    /**
     * 加密解密算法 / 加密模式 / 填充方式
     */
    private val AESTYPE = "AES/CBC/PKCS5Padding"

    /**
     * 签名验证随机字符串
     * 长度3--18
     */
    @get:JvmName("powValue") var pow = ""
    /**
     * The JvmName annotations rename the property getters, so these plain functions can keep the
     * getPow and getTime names without clashing on the JVM.
     */
    fun getPow() = pow
    /**
     * 签名验证时间戳
     */
    @get:JvmName("timeValue") var time: Long = 0
    fun getTime() = time

    /**
     * 加密
     *
     * @param plainText 明文
     * @return 密文
     */
    fun AES_Encrypt(plainText: String): String {

        // When StringUtil.isEmpty reports the input as empty, this returns an empty string without
        // running the cipher.
        if (StringUtil.isEmpty(plainText)) {
            return ""
        }

        var encryptedBytes: ByteArray? = null
        try {
            val key = generateKey()
            val cipher = Cipher.getInstance(AESTYPE)
            // String.toByteArray uses UTF-8 in Kotlin. AES needs a 16-byte IV, and init throws
            // unless the key is 16, 24 or 32 bytes long.
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(IV_KEY.toByteArray()))
            val p = plainText.toByteArray()
            encryptedBytes = cipher.doFinal(p)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return String(Base64.encode(encryptedBytes, Base64.NO_WRAP))
    }


    /**
     * 解密
     *
     * @param encryptData 密文
     * @return 已解密的字符串
     */
    fun AES_Decrypt(encryptData: String): String {
        if (StringUtil.isEmpty(encryptData)) {
            return ""
        }
        var decryptedBytes: ByteArray? = null
        try {
            val key = generateKey()
            val cipher = Cipher.getInstance(AESTYPE)
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(IV_KEY.toByteArray()))
            // Base64.DEFAULT also accepts line-wrapped input, so it reads the NO_WRAP output of
            // AES_Encrypt.
            val b: ByteArray = Base64.decode(encryptData, Base64.DEFAULT)
            decryptedBytes = cipher.doFinal(b)
        } catch (e: Exception) {
            e.printStackTrace()
            // Bad Base64, a wrong key or broken padding all end here and return an empty string.
            return ""
        }
        // The trim drops leading and trailing characters at or below a space, including control
        // characters.
        return String(decryptedBytes!!).trim { it <= ' ' }
    }

    @Throws(Exception::class)
    private fun generateKey(): Key {
        try {
            val key_byte = KEY.toByteArray()
            return SecretKeySpec(key_byte, "AES")
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }

    }

    fun md5(): String {
        // Integer division of the DateUtils timestamp by 1000 drops the remainder, so 12999
        // becomes 12.
        time = DateUtils.getTimestamp(DateUtils.getToday(DateUtils.PATTERN_YMDHMS), DateUtils.PATTERN_YMDHMS) / 1000
        pow = StringUtilPow.getRandomStr(3, 18)
        // Fields are joined with no separators, so nonce abc and time 12 give "apiKey=" + KEY +
        // "nonceStr=abctimeStamp=12".
        val s = "apiKey=" + KEY + "nonceStr=" + pow + "timeStamp=" + time
        val bytes: ByteArray
        try {
            val md5 = MessageDigest.getInstance("MD5")
            bytes = md5.digest(s.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Huh, MD5 should be supported?", e)
        } catch (e: Exception) {
            throw RuntimeException("Huh, UTF-8 should be supported?", e)
        }

        val hex = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xFF turns a signed byte such as -1 into 255. Values below 16 get a
            // leading zero so each byte yields two hex digits, for example 10 becomes 0a.
            val i = b.toInt() and 0xFF
            if (i < 0x10) hex.append('0')
            hex.append(Integer.toHexString(i))
        }
        return hex.toString()
    }

    //获取应用程序版本号
    fun getAppVersionName(context: Context): String {
        var versionName = ""
        var versionCode: Int
        // Any exception, such as a missing package, is swallowed, and the empty versionName set
        // above is returned.
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName
            versionCode = pi.versionCode
            if (versionName == null || versionName.length <= 0) {
                return ""
            }
            return versionName
        } catch (e: Exception) {

        }
        return versionName
    }


}
