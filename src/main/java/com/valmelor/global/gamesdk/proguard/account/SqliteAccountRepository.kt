/*
 * Stores accounts and login tokens in two SQLite tables, "accounts" and "user_tickets", both keyed
 * by uid, and exposes them through AccountDao. Each write runs on Dispatchers.IO inside
 * coroutineScope, so a suspend call returns only after its database work has finished. The insert
 * methods look up the uid first, then either update a few columns or insert a full row built by
 * the value mappers. Reads return rows ordered by update_time, newest first.
 */
package com.valmelor.global.gamesdk.proguard.account

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class SqliteAccountRepository(private val database: AccountDatabaseHelper) : AccountDao {
    /**
     * Maps every column, including uid and create_time, so it is used only when a new row is
     * inserted.
     */
    private fun toAccountValues(account: AccountEntry): ContentValues = contentValuesOf(
        "uid" to account.uid,
        "username" to account.username,
        "password" to account.password,
        "email" to account.email,
        "create_time" to account.createTime,
        "update_time" to account.updateTime
    )

    private fun toTicketValues(token: TokenEntry): ContentValues = contentValuesOf(
        "uid" to token.uid,
        "token" to token.token,
        "username" to token.username,
        "create_time" to token.createTime,
        "update_time" to token.updateTime
    )

    /**
     * Leaves uid, username and create_time as they are, so an existing account keeps its original
     * creation time while its password, email and update_time change.
     */
    private fun updateAccount(db: SQLiteDatabase, account: AccountEntry) {
        db.update(
            "accounts",
            contentValuesOf(
                "password" to account.password,
                "email" to account.email,
                "update_time" to account.updateTime
            ),
            "uid=?",
            arrayOf(account.uid)
        )
    }

    /**
     * As with accounts, username and create_time keep the values from the first insert, and only
     * token and update_time are replaced.
     */
    private fun updateTicket(db: SQLiteDatabase, tokenEntry: TokenEntry) {
        db.update(
            "user_tickets",
            contentValuesOf(
                "token" to tokenEntry.token,
                "update_time" to tokenEntry.updateTime
            ),
            "uid=?",
            arrayOf(tokenEntry.uid)
        )
    }

    /**
     * Any returned row means the uid exists. A null cursor counts as absent, and use closes the
     * cursor either way.
     */
    private fun accountExists(db: SQLiteDatabase, uid: String): Boolean =
        db.rawQuery("select uid from accounts where uid=?", arrayOf(uid))?.use {
            it.count > 0
        } ?: false

    private fun ticketExists(db: SQLiteDatabase, uid: String): Boolean =
        db.rawQuery("select uid from user_tickets where uid=?", arrayOf(uid))?.use {
            it.count > 0
        } ?: false

    // Updates the stored row when the uid is already present, otherwise inserts a new one.
    override suspend fun insertAccount(account: AccountEntry): Unit = coroutineScope {
        // coroutineScope waits for this async child to finish, so the caller resumes only after
        // the existence check and write are done.
        async(Dispatchers.IO) {
            val db = database.writableDatabase
            if (accountExists(db, account.uid)) {
                updateAccount(db, account)
            } else {
                db.insert("accounts", null, toAccountValues(account))
            }
        }.start()
    }

    override suspend fun insertToken(token: TokenEntry): Unit = coroutineScope {
        async(Dispatchers.IO) {
            val db = database.writableDatabase
            if (ticketExists(db, token.uid)) {
                updateTicket(db, token)
            } else {
                db.insert("user_tickets", null, toTicketValues(token))
            }
        }.start()
    }

    /**
     * Changes only the email column. An unknown uid matches no row, and nothing is inserted.
     */
    override suspend fun updateEmail(uid: String, email: String): Unit = coroutineScope {
        async(Dispatchers.IO) {
            database.writableDatabase.update(
                "accounts",
                contentValuesOf("email" to email),
                "uid=?",
                arrayOf(uid)
            )
        }.start()
    }

    /**
     * Removes every ticket row but leaves the accounts table alone, so getAllAccounts still lists
     * saved accounts afterwards.
     */
    override suspend fun clearAll(): Unit = coroutineScope {
        async(Dispatchers.IO) {
            database.writableDatabase.delete("user_tickets", null, null)
        }.start()
    }

    /**
     * Changes only the password column. If no row has this uid, nothing is updated.
     */
    override suspend fun updatePassword(uid: String, password: String): Unit = coroutineScope {
        async(Dispatchers.IO) {
            database.writableDatabase.update(
                "accounts",
                contentValuesOf("password" to password),
                "uid=?",
                arrayOf(uid)
            )
        }.start ()
    }

    /**
     * Reads every account, ordered by update_time from newest to oldest. An empty table or a null
     * cursor gives an empty list.
     */
    override suspend fun getAllAccounts(): List<AccountEntry> = withContext(Dispatchers.IO) {
        val accountList = mutableListOf<AccountEntry>()
        database.readableDatabase.rawQuery(
            "select * from accounts order by update_time DESC",
            null
        )?.use {
            while (it.moveToNext()) {
                accountList.add(AccountEntry.fromCursor(it))
            }
        }
        accountList
    }

    /**
     * "limit 0,1" skips no rows and returns one row, which is the ticket updated most recently.
     * The result is null when the table is empty.
     */
    override suspend fun getToken(): TokenEntry? = withContext(Dispatchers.IO) {
        var token: TokenEntry? = null
        database.readableDatabase.rawQuery(
            "select * from user_tickets order by update_time desc limit 0,1",
            null
        )?.use {
            if (it.moveToNext()) {
                token = TokenEntry.fromCursor(it)
            }
        }
        token
    }
}
