/*
 * Opens an SQLite database and creates its schema on first open: an accounts table built from
 * AccountContract names and a user_tickets table with literal column names.
 */
package com.valmelor.global.gamesdk.proguard.account

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

class AccountDatabaseHelper(context: Context) : SQLiteOpenHelper(
    context, DATABASE_NAME, null, DATABASE_VERSION
) {
    companion object {
        private const val DATABASE_NAME = "xk_account"
        private const val DATABASE_VERSION = 1

        /**
         * _ID is an INTEGER PRIMARY KEY, so it aliases the rowid; uid is UNIQUE, so a plain insert
         * of an existing uid fails.
         */
        private const val CREATE_ACCOUNTS_TABLE =
            "CREATE TABLE IF NOT EXISTS ${AccountContract.TABLE_NAME} (${BaseColumns._ID} INTEGER PRIMARY KEY,${AccountContract.COLUMN_UID} TEXT UNIQUE,${AccountContract.COLUMN_USERNAME} TEXT,${AccountContract.COLUMN_EMAIL} TEXT,${AccountContract.COLUMN_PASSWORD} TEXT,${AccountContract.COLUMN_CREATE_TIME} INTEGER,${AccountContract.COLUMN_UPDATE_TIME} INTEGER)"


        /**
         * These column names are literals, not AccountContract constants, so renaming one here
         * does not follow any constant.
         */
        private const val CREATE_USER_TICKETS_TABLE =
            "CREATE TABLE IF NOT EXISTS user_tickets (${BaseColumns._ID} INTEGER PRIMARY KEY,uid TEXT UNIQUE,token TEXT,username TEXT,create_time INTEGER,update_time INTEGER)"
    }

    /**
     * IF NOT EXISTS lets both statements run against a database that already holds the tables
     * without raising an error.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_ACCOUNTS_TABLE)
        db.execSQL(CREATE_USER_TICKETS_TABLE)
    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Only one schema version exists, so there is nothing to migrate.
    }
}
