/*
 * A bottom-sheet popup that runs a fingerprint scan tied to an AndroidKeyStore AES key. onCreate
 * calls initKey, which generates the key, then initCipher, which builds a CBC/PKCS7 cipher from
 * that key and passes it to startListening. startListening wraps the cipher in a CryptoObject and
 * starts FingerprintManager.authenticate. A match invokes ICheckFingerprint and closes the popup.
 * isLoging controls whether an alternative-login row is shown and whether errors close the popup.
 */
package com.sybelix.kldao.dialog

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coder.zzq.smartshow.toast.SmartToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class FingerprintPopup(var activity: RxAppCompatActivity,var iCheckFingerprint: ICheckFingerprint) {


    fun show(isLoging: Boolean=true){
        XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(MyBottomPopupView(isLoging)).show()
    }




    /**
     * isLoging defaults to true, which matches show's default.
     */
    inner class MyBottomPopupView(var isLoging: Boolean = true) :BottomPopupView(activity) {
        private var fingerprintManager: FingerprintManager? = null
        /**
         * Alias used both to generate the key and to look it up in initCipher.
         */
        private val DEFAULT_KEY_NAME = "daqinyoutian"
        private var keyStore: KeyStore? = null
        private var mCancellationSignal: CancellationSignal? = null
        /**
         * Set when this code cancels the scan, so the error callback raised by that cancel is
         * ignored.
         */
        var isSelfCancelled = false
        override fun onCreate() {
            fingerprintManager = activity.getSystemService(FingerprintManager::class.java)
            initKey()//初始化密钥，一定注意放在initCipher()前面
            initCipher()
            // The other-login row is only visible in the login flow. Tapping it stops the scan and
            // closes the popup without calling the callback.
            findViewById<LinearLayout>(R.id.llLoginOther).visibility = if(isLoging) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.llLoginOther).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    stopListening()
                    dismiss()
                }
            })

        }

        private fun initKey() {
                try {
                    keyStore = KeyStore.getInstance("AndroidKeyStore")
                    // An AndroidKeyStore instance must be loaded before use. A null parameter is
                    // the required form for this provider.
                    keyStore!!.load(null)
                    val keyGen = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
                    )
                    val builder = KeyGenParameterSpec.Builder(
                        DEFAULT_KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    keyGen.init(builder.build())
                    keyGen.generateKey()
                } catch (e: Exception) {
                    // Any keystore or generator failure is rethrown unchecked out of onCreate.
                    throw RuntimeException(e)
                }
            }
            private fun initCipher() {
                try {
                    // Reads back the key that initKey generated under the same alias.
                    val key: SecretKey = keyStore!!.getKey(DEFAULT_KEY_NAME, null) as SecretKey
                    val cipher: Cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7
                    )
                    // The cipher is initialised but not used to encrypt anything here. It only
                    // serves as the CryptoObject that binds the scan to the key.
                    cipher.init(Cipher.ENCRYPT_MODE, key)
                    startListening(cipher)
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }

        private fun startListening(cipher :Cipher) {
            // Clears the flag from any earlier cancel so errors from this new session are shown.
            isSelfCancelled = false
            mCancellationSignal = CancellationSignal()
            // The flags argument is 0. A fresh CancellationSignal is created per session so
            // stopListening can end exactly this scan.
            fingerprintManager!!.authenticate(FingerprintManager.CryptoObject(cipher),
                mCancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    if (!isSelfCancelled) {
                        findViewById<TextView>(R.id.tvError).text =errString
                        // After a lockout the sensor rejects further tries, so the popup closes. It
                        // also closes on any error when there is no other-login option, as the scan has ended.
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || !isLoging) {
                            SmartToast.fail(errString)
                            dismiss()
                        }
                    }
                }

                // Help messages, such as a partial or dirty read, update the text but leave the
                // scan running.
                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                    findViewById<TextView>(R.id.tvError).text =helpString
                }

                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                    // Cancels the session before dismissing, so no further callbacks arrive for
                    // the closed view.
                    stopListening()
                    SmartToast.success("指纹验证成功")
                    iCheckFingerprint.onCheckFingerprint()
                    dismiss()
                }

                // A non-matching finger does not end the session, so the user can try again.
                override fun onAuthenticationFailed() {
                    findViewById<TextView>(R.id.tvError).text ="指纹认证失败，请再试一次"
                }
            }, null)
        }

        /**
         * Only the first call cancels anything, because the signal is set to null afterwards, so
         * later calls do nothing.
         */
        fun stopListening() {
            if (null != mCancellationSignal) {
                mCancellationSignal!!.cancel()
                mCancellationSignal = null
                isSelfCancelled = true
            }
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_fingerprint
        }

    }

    /**
     * Called only after a successful fingerprint match.
     */
    interface ICheckFingerprint{
        fun onCheckFingerprint()
    }

}
