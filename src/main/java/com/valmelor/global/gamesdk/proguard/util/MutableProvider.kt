/*
 * Extends Provider so that its value can be assigned as well as read.
 */
package com.valmelor.global.gamesdk.proguard.util

interface MutableProvider<T> : Provider<T> {
    override var value: T
}
