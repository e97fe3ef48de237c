/*
 * Suspending storage operations for accounts and a single token, with updates addressed by uid and
 * one call that clears all stored data.
 */
package com.valmelor.global.gamesdk.proguard.account

interface AccountDao {
    suspend fun insertAccount(accountEntry: AccountEntry)

    suspend fun insertToken(tokenEntry: TokenEntry)

    suspend fun getAllAccounts(): List<AccountEntry>

    suspend fun getToken(): TokenEntry?

    suspend fun updatePassword(uid: String, newPwd: String)

    suspend fun updateEmail(uid: String, email: String)

    suspend fun clearAll()
}
