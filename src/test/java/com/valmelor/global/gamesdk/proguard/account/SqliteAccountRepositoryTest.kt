/*
 * Runs SqliteAccountRepository on a real SQLite helper in the Robolectric app, with each suspend
 * call wrapped in runBlocking. Accounts keep one row per uid, and a later insert replaces the
 * earlier one's password and email. The list comes back newest first. The token read back is the
 * latest one inserted, and clearAll removes all tokens.
 */
package com.valmelor.global.gamesdk.proguard.account

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SqliteAccountRepositoryTest {
    private val repository = SqliteAccountRepository(AccountDatabaseHelper(RuntimeEnvironment.getApplication()))

    @Test
    fun accountsAreOnePerUidNewestFirst() = runBlocking {
        repository.insertAccount(AccountEntry("1", "ann", "old", null, 1, 1))
        repository.insertAccount(AccountEntry("2", "bob", "pw", null, 2, 2))
        // Inserting uid 1 again with the last field at 3 replaces ann's row and puts her ahead of
        // bob, whose field is 2.
        repository.insertAccount(AccountEntry("1", "ann", "new", "ann@example.com", 1, 3))

        val accounts = repository.getAllAccounts()
        assertEquals(listOf("ann", "bob"), accounts.map { it.username })
        assertEquals("new" to "ann@example.com", accounts[0].password to accounts[0].email)
    }

    @Test
    fun theLatestTokenIsTheSavedOneUntilTheTokensAreCleared() = runBlocking {
        repository.insertToken(TokenEntry("1", "t1", "ann", 1, 1))
        repository.insertToken(TokenEntry("2", "t2", "bob", 2, 2))
        // The third insert is the newest, so getToken gives uid 1 with t3, not the earlier t1 or
        // bob's t2.
        repository.insertToken(TokenEntry("1", "t3", "ann", 1, 3))
        assertEquals("1" to "t3", repository.getToken()!!.let { it.uid to it.token })

        repository.clearAll()
        assertNull(repository.getToken())
    }
}
