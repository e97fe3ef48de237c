/*
 * Encrypts and decrypts strings with AES and DES, both in CBC mode with PKCS5 padding, delegating
 * each call to CryptoUtil. Keys and IVs come from native getters in a bundled library. They are
 * read once when the class loads and then shared by every call.
 */
package com.valmelor.global.gamesdk.internal;

import android.util.Log;

import com.valmelor.global.gamesdk.proguard.util.CryptoUtil;

// Class name is bound to the native library's JNI symbols.
public class XX {

    private static final String TAG = "Encipher";

    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String DES_TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private static final byte[] aesKey;
    private static final byte[] aesIv;

    private static final byte[] desKey;
    private static final byte[] desIv;

    static {
        // The library must be loaded before the native getters below run, since they are resolved
        // from it.
        try {
            System.loadLibrary("a7105");
        } catch (Exception ex) {
            Log.e(TAG, "Load liba7105.so error.", ex);
        }

        aesKey = getAesCipherKey();
        aesIv = getAesCipherIv();

        desKey = getDesCipherKey();
        desIv = getDesCipherIv();
    }

    private static native byte[] getAesCipherIv();

    private static native byte[] getAesCipherKey();

    private static native byte[] getDesCipherIv();

    private static native byte[] getDesCipherKey();

    /*
     * 解密Aes加密过的字符串
     */
    public static String decryptAes(String cipher) {
        byte[] bytes = CryptoUtil.decryptAesBytes(cipher, aesKey, AES_TRANSFORMATION, aesIv);
        // String.getBytes and new String use the platform default charset, so the encrypting and
        // decrypting sides must run with the same one.
        return new String(bytes);
    }

    public static String encryptAes(String plain) {
        return CryptoUtil.encryptAesString(plain.getBytes(), aesKey, AES_TRANSFORMATION, aesIv);
    }

    public static String desEncrypt(String plain) {
        return CryptoUtil.encryptDesString(plain.getBytes(), desKey, DES_TRANSFORMATION, desIv);
    }

    /*
     * 解密Des加密过的字符串
     */
    public static String decryptDes(String cipher) {
        // Unlike decryptAes, which hands CryptoUtil the cipher String, this passes the cipher
        // text's bytes.
        byte[] result = CryptoUtil.decryptDesBytes(cipher.getBytes(), desKey, DES_TRANSFORMATION, desIv);

        return new String(result);
    }

    public static String desDecryptRaw(String cipher) {
        byte[] result = CryptoUtil.decryptDesRawBytes(cipher.getBytes(), desKey, DES_TRANSFORMATION, desIv);
        return new String(result);
    }
}
