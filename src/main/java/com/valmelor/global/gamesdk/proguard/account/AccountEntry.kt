/*
 * One accounts row held in memory, built from a query cursor by fromCursor, which maps SQL NULL in
 * password or email to Kotlin null.
 */
package com.valmelor.global.gamesdk.proguard.account

import android.database.Cursor

/**
 * createTime and updateTime each default to System.currentTimeMillis() at construction, evaluated
 * separately, so the two may differ by a millisecond.
 */
data class AccountEntry(
    val uid: String,
    val username: String,
    val password: String?,
    val email: String?,
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * Columns are looked up by literal names; getColumnIndex gives -1 for a column missing
         * from the projection, and reading index -1 throws.
         */
        fun fromCursor(cursor: Cursor): AccountEntry {
            return AccountEntry(
                uid = cursor.getString(cursor.getColumnIndex("uid")),
                username = cursor.getString(cursor.getColumnIndex("username")),
                password = if (cursor.isNull(cursor.getColumnIndex("password")))
                    null
                else
                    cursor.getString(cursor.getColumnIndex("password")),
                email = if (cursor.isNull(cursor.getColumnIndex("email")))
                    null
                else
                    cursor.getString(cursor.getColumnIndex("email")),
                createTime = cursor.getLong(cursor.getColumnIndex("create_time")),
                updateTime = cursor.getLong(cursor.getColumnIndex("update_time"))
            )
        }
    }
}
