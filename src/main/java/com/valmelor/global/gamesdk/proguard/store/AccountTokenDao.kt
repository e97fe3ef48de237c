/*
 * Persists login accounts and their tokens in two SQLite tables, accounts and user_tickets, each
 * keyed by uid through the supplied database helper. Writes run on the IO dispatcher against the
 * writable database. The save methods first query whether the uid has a row and then either update
 * that row or insert a new one; the email and password setters only update. Reads order rows by
 * update_time descending, so the most recently written account comes first and getToken picks the
 * newest token. The two tables are independent, so clearing tokens leaves accounts in place.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import com.valmelor.global.gamesdk.proguard.account.AccountDao as AccountTokenRepository
import com.valmelor.global.gamesdk.proguard.account.AccountDatabaseHelper as DatabaseHelper
import com.valmelor.global.gamesdk.proguard.account.AccountEntry as Account
import com.valmelor.global.gamesdk.proguard.account.TokenEntry as Token
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 账户和 Token 的数据访问对象
 */
internal class AccountTokenDao(private val database: DatabaseHelper) : AccountTokenRepository {

    /**
     * 将账户对象转换为 ContentValues
     */
    private fun buildAccountValues(account: Account) = contentValuesOf(
        "uid" to account.uid,
        "username" to account.username,
        "password" to account.password,
        "email" to account.email,
        "create_time" to account.createTime,
        "update_time" to account.updateTime
    )

    /**
     * 将 Token 对象转换为 ContentValues
     */
    private fun buildTokenValues(token: Token) = contentValuesOf(
        "uid" to token.uid,
        "token" to token.token,
        "username" to token.username,
        "create_time" to token.createTime,
        "update_time" to token.updateTime
    )

    /**
     * 更新数据库中的账户
     */
    private fun updateAccountRow(db: SQLiteDatabase, account: Account) {
        // Only password, email and update_time are rewritten, so username and create_time keep the
        // values from the first insert of that uid.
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
     * 更新数据库中的 Token
     */
    private fun updateTokenRow(db: SQLiteDatabase, tokenEntry: Token) {
        // Only token and update_time change here; username and create_time stay as first saved for
        // the uid.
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
     * 检查数据库中是否存在指定 uid 的账户
     */
    private fun hasAccount(db: SQLiteDatabase, uid: String): Boolean {
        var hasAccount = false
        // Existence is judged by the row count of a uid lookup. A null cursor counts as no row,
        // which sends the caller down the insert path.
        val cursor: Cursor? = db.rawQuery("select uid from accounts where uid=?", arrayOf(uid))

        if (cursor != null) {
            hasAccount = cursor.count > 0
        }

        cursor?.close()
        return hasAccount
    }

    /**
     * 检查数据库中是否存在指定 uid 的 Token
     */
    private fun hasTicket(db: SQLiteDatabase, uid: String): Boolean {
        var hasTicket = false
        val cursor: Cursor? = db.rawQuery("select uid from user_tickets where uid=?", arrayOf(uid))

        if (cursor != null) {
            hasTicket = cursor.count > 0
        }

        cursor?.close()
        return hasTicket
    }

    /**
     * 保存账户到数据库
     */
    override suspend fun insertAccount(account: Account) {
        coroutineScope {
            // coroutineScope does not return until this IO child finishes, so the caller resumes
            // only after the row is written. An exception thrown inside the child propagates out
            // of insertAccount.
            async(Dispatchers.IO) {
                val db = database.writableDatabase

                // Saving uid "42" twice gives one row. The first call inserts all six columns, and
                // the second updates the existing row.
                if (hasAccount(db, account.uid)) {
                    // 如果账户已存在，则更新账户
                    updateAccountRow(db, account)
                } else {
                    // 如果账户不存在，则插入新账户
                    val values = buildAccountValues(account)
                    db.insert("accounts", null, values)
                }
            }.start()
        }
    }

    /**
     * 保存 Token 到数据库
     */
    override suspend fun insertToken(tokenEntry: Token) {
        coroutineScope {
            async(Dispatchers.IO) {
                val db = database.writableDatabase

                // Same update-or-insert by uid as for accounts, so user_tickets holds at most one
                // row per uid written through this method.
                if (hasTicket(db, tokenEntry.uid)) {
                    // 如果 Token 已存在，则更新 Token
                    updateTokenRow(db, tokenEntry)
                } else {
                    // 如果 Token 不存在，则插入新 Token
                    db.insert("user_tickets", null, buildTokenValues(tokenEntry))
                }
            }.start()
        }
    }

    /**
     * 更新指定 uid 的账户的邮箱
     */
    override suspend fun updateEmail(uid: String, email: String) {
        coroutineScope {
            async(Dispatchers.IO) {
                val db = database.writableDatabase

                val values = contentValuesOf("email" to email)
                // If no row has this uid, zero rows change and nothing is inserted. update_time is
                // not touched, so this row's place in getAllAccounts ordering stays the same.
                db.update("accounts", values, "uid=?", arrayOf(uid))
            }.start()
        }
    }

    /**
     * 删除所有 Token
     */
    override suspend fun clearAll() {
        coroutineScope{
            async(Dispatchers.IO) {
                // A null where clause deletes every row of user_tickets, so getToken returns null
                // until another token is saved. The accounts table is untouched.
                database.writableDatabase.delete("user_tickets",null,null)
            }.start()
        }
    }

    /**
     * 更新指定 uid 的账户的密码
     */
    override suspend fun updatePassword(uid: String, password: String) {
        coroutineScope {
            async(Dispatchers.IO) {
                val db = database.writableDatabase

                val values = contentValuesOf("password" to password)
                // As with updateEmail, an unknown uid changes nothing and update_time is left as
                // it was.
                db.update("accounts", values, "uid=?", arrayOf(uid))
            }.start()
        }
    }

    /**
     * 获取所有账户
     */
    override suspend fun getAllAccounts(): List<Account> = withContext(Dispatchers.IO) {
        // An empty table or a null cursor yields an empty list rather than null.
        val accounts = mutableListOf<Account>()

        // 查询数据库中的所有账户，按更新时间降序排列
        val cursor: Cursor? = database.readableDatabase
            .rawQuery("select * from accounts order by update_time DESC", null)

        if (cursor != null) {
            // 将 Cursor 中的数据映射到账户对象中
            while (cursor.moveToNext()) {
                val account = Account.fromCursor(cursor)
                accounts.add(account)
            }

            cursor.close()
        }

        accounts
    }

    /**
     * 获取最新的 Token
     */
    override suspend fun getToken(): Token? = withContext(Dispatchers.IO) {
        val db = database.readableDatabase
        // The query's "limit 0,1" skips no rows and returns one, the row with the largest
        // update_time. An empty table leaves the token null.
        var token: Token? = null

        // 查询数据库中最新的 Token
        val cursor: Cursor? = db.rawQuery(
            "select * from user_tickets order by update_time desc limit 0,1", null
        )

        if (cursor != null) {
            // 将 Cursor 中的数据映射到 Token 对象中
            if (cursor.moveToNext()) {
                token = Token.fromCursor(cursor)
            }

            cursor.close()
        }

        token
    }
}
