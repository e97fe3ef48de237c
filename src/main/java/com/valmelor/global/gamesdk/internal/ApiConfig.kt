/*
 * Holds compile-time constants: a debug flag, off, and the API root address.
 */
package com.valmelor.global.gamesdk.internal

object ApiConfig {
    /** 是否调试模式 */
    const val debug: Boolean = false

    /** 接口地址根路径 */
    const val baseUrl = "https://api.gamesdk.example/"
}
