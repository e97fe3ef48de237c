/*
 * Encrypts and decrypts with AES or DES through one private crypt helper; the public methods only
 * pick the key algorithm and whether Base64 wraps the input or output.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES and DES with an IV, as the request protocol uses them. Cipher text travels as Base64.
 */
object CryptoUtil {

    @JvmStatic
    fun decryptAesBytes(cipher: String, key: ByteArray, transformation: String, iv: ByteArray): ByteArray =
        crypt(Cipher.DECRYPT_MODE, Base64.decode(cipher, Base64.NO_WRAP), "AES", key, transformation, iv)

    @JvmStatic
    fun encryptAesString(plain: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): String =
        Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, plain, "AES", key, transformation, iv), Base64.NO_WRAP)

    /**
     * The input is the bytes of a Base64 string.
     */
    @JvmStatic
    fun decryptDesBytes(cipher: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): ByteArray =
        crypt(Cipher.DECRYPT_MODE, Base64.decode(cipher, Base64.NO_WRAP), "DES", key, transformation, iv)

    /**
     * Unlike decryptDesBytes, the input is raw cipher bytes, with no Base64 step.
     */
    @JvmStatic
    fun decryptDesRawBytes(cipher: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): ByteArray =
        crypt(Cipher.DECRYPT_MODE, cipher, "DES", key, transformation, iv)

    @JvmStatic
    fun encryptDesString(plain: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): String =
        Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, plain, "DES", key, transformation, iv), Base64.NO_WRAP)

    /**
     * Key length must suit the algorithm: 16, 24 or 32 bytes for AES and 8 for DES. With a block
     * mode, the IV must be one block, 16 bytes for AES and 8 for DES.
     */
    private fun crypt(
        mode: Int,
        input: ByteArray,
        algorithm: String,
        key: ByteArray,
        transformation: String,
        iv: ByteArray
    ): ByteArray = Cipher.getInstance(transformation).run {
        // A new Cipher is made per call, so no cipher state is shared between callers or threads;
        // bad keys, IVs or padding throw from init or doFinal.
        init(mode, SecretKeySpec(key, algorithm), IvParameterSpec(iv))
        doFinal(input)
    }
}
