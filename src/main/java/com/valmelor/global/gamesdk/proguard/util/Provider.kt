package com.valmelor.global.gamesdk.proguard.util

/**
 * Supplies a value of type T on each getValue call.
 */
interface Provider<T> {
    fun getValue(): T
}
