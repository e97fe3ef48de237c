/*
 * Column names and the table name for the accounts table, shared by the schema builder in
 * AccountDatabaseHelper and by cursor readers.
 */
package com.valmelor.global.gamesdk.proguard.account

import android.provider.BaseColumns

object AccountContract : BaseColumns {
    const val TABLE_NAME = "accounts"
    const val COLUMN_UID = "uid"
    const val COLUMN_USERNAME = "username"
    const val COLUMN_PASSWORD = "password"
    const val COLUMN_EMAIL = "email"
    const val COLUMN_CREATE_TIME = "create_time"
    const val COLUMN_UPDATE_TIME = "update_time"
}
