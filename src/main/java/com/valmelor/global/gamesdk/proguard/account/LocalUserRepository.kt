/*
 * Keeps one shared account store for the app and passes every AccountDao call unchanged to a
 * SqliteAccountRepository built over an AccountDatabaseHelper. Callers get it through getInstance,
 * which creates it on first use.
 */
package com.valmelor.global.gamesdk.proguard.account

import android.content.Context

/**
 * 本地用户账号数据仓库
 * 核心逻辑、单例管理，存储到本地
 */
class LocalUserRepository private constructor(context: Context) : AccountDao {
    /**
     * 核心存储
     */
    private val delegate: AccountDao = SqliteAccountRepository(AccountDatabaseHelper(context))

    override suspend fun insertAccount(accountEntry: AccountEntry) {
        delegate.insertAccount(accountEntry)
    }

    override suspend fun getAllAccounts(): List<AccountEntry> {
        return delegate.getAllAccounts()
    }

    override suspend fun updatePassword(uid: String, newPwd: String) {
        delegate.updatePassword(uid, newPwd)
    }

    override suspend fun updateEmail(uid: String, email: String) {
        delegate.updateEmail(uid, email)
    }

    override suspend fun insertToken(tokenEntry: TokenEntry) {
        delegate.insertToken(tokenEntry)
    }

    override suspend fun getToken(): TokenEntry? {
        return delegate.getToken()
    }

    override suspend fun clearAll() {
        delegate.clearAll()
    }

    companion object {
        private var instance: LocalUserRepository? = null

        /**
         * 获取单例实例
         */
        fun getInstance(context: Context): LocalUserRepository {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both passed the first test from each building a repository.
            if (instance == null) {
                synchronized(LocalUserRepository::class.java) {
                    if (instance == null) {
                        instance = LocalUserRepository(context)
                    }
                }
            }
            // Later calls return the existing repository, so their context argument has no effect.
            return instance!!
        }
    }
}
