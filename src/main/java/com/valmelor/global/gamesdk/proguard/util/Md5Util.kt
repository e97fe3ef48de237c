/*
 * Hashes text to 32 upper-case hex characters, two per digest byte; a negative byte such as -1
 * gives FF.
 */
package com.valmelor.global.gamesdk.proguard.util

import java.security.MessageDigest

object Md5Util {

    /**
     * MD5 of the UTF-8 bytes as upper-case hex.
     */
    fun encryptMD5ToString(data: String): String = MessageDigest.getInstance("MD5")
        .digest(data.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02X".format(it) }
}
