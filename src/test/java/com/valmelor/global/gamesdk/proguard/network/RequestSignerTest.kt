/*
 * Checks the network helpers: how RequestSigner builds its AES-encrypted, signed body, how
 * ApiResponse and exceptions map to results, and how retry repeats a block. AppContextHolder is
 * set to the Robolectric app when the test instance is made, before any signer call.
 */
package com.valmelor.global.gamesdk.proguard.network

import com.valmelor.global.gamesdk.internal.XX
import com.valmelor.global.gamesdk.proguard.region.AppContextHolder
import com.valmelor.global.gamesdk.proguard.util.Md5Util
import com.valmelor.global.gamesdk.proguard.util.retry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestSignerTest {
    private val app = RuntimeEnvironment.getApplication().also { AppContextHolder.value = it }

    @Test
    fun bodyCarriesSortedSignedCommonParamsWithoutEmptyValuesAndAnEncryptedPassword() {
        // email has an empty value, so it is expected to be left out of the body.
        val data = RequestSigner().buildSignedParams(app, mapOf("username" to "ann", "password" to "s3cret", "email" to ""))
        val plain = XX.decryptAes(data)
        // Each pair splits at its first =, so a value that contains = keeps it.
        val pairs = plain.split("&").map { it.substringBefore("=") to it.substringAfter("=") }
        val fields = pairs.toMap()

        // The keys must already arrive in sorted order.
        assertEquals(pairs.map { it.first }.sorted(), pairs.map { it.first })
        assertFalse("email" in fields)
        assertEquals("1001", fields["game_id"])
        assertEquals("google_1", fields["channel_id"])
        assertTrue(fields.keys.containsAll(listOf("mobile_brand", "mobile_model", "xk_lang")))
        assertNotEquals("s3cret", fields["password"])
        // The password travels DES-encrypted inside the AES-encrypted body.
        assertEquals("s3cret", XX.decryptDes(fields["password"]!!))

        // Rebuilds the signed text: every field but sign, with the plain password, sorted by key
        // and joined as key=value with &. The sign is the lowercase MD5 of that text with a fixed
        // suffix appended.
        val signed = (fields - "sign" + ("password" to "s3cret")).toSortedMap()
            .entries.joinToString("&") { "${it.key}=${it.value}" }
        assertEquals(Md5Util.encryptMD5ToString(signed + "c4ca4238a0b923820dcc509a6f75849b").lowercase(), fields["sign"])
    }

    @Test
    fun responsesMapToResultsAndExceptionsToNetworkErrors() {
        // Code 0 gives Success with the data, another code gives Failure with that code and
        // message, and any exception gives code -1 with the network_error string.
        val success = ApiResponse(0, "", "data").toResult()
        assertEquals("data", (success as ApiResult.Success).data)
        val failure = ApiResponse(1037, "expired", null).toResult() as ApiResult.Failure
        assertEquals(1037 to "expired", failure.code to failure.message)
        val error = IllegalStateException("x").toNetworkError()
        assertEquals(-1 to app.getString(com.valmelor.global.gamesdk.R.string.network_error), error.code to error.message)
    }

    @Test
    fun retryGivesTheFirstSuccessOrRethrowsTheLastFailure() = runBlocking {
        var calls = 0
        // Tries 1 and 2 throw, and the third returns 3, which retry passes on.
        assertEquals(3, retry(3) { if (++calls < 3) throw IllegalStateException("$calls") else calls })
        calls = 0
        // With two tries that both fail, the second exception, message "2", is the one rethrown.
        val last = runCatching { retry(2) { throw IllegalStateException("${++calls}") } }.exceptionOrNull()
        assertEquals("2", last?.message)
    }
}
