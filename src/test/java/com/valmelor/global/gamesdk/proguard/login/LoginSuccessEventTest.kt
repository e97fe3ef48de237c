/*
 * Checks LoginSuccessEvent equality. Two events for the same userId are equal and hash alike, even
 * when the token, new-user flag, register method and third-party flag differ. A different userId
 * makes them unequal. profile builds a UserProfile in which only userId and token vary.
 */
package com.valmelor.global.gamesdk.proguard.login

import com.valmelor.global.gamesdk.proguard.model.FacebookBindStatus
import com.valmelor.global.gamesdk.proguard.model.GoogleBindStatus
import com.valmelor.global.gamesdk.proguard.model.ThirdPartyBindStatus
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class LoginSuccessEventTest {
    private fun profile(userId: String, token: String) = UserProfile(
        userId, token, "ann", null, null, 0, 0, null, null, 0, null, null, null, 0,
        ThirdPartyBindStatus(GoogleBindStatus(), FacebookBindStatus()), 0
    )

    @Test
    fun eventsAreEqualExactlyWhenTheyAreForTheSameUser() {
        val first = LoginSuccessEvent(profile("1", "a"))
        val again = LoginSuccessEvent(profile("1", "b"), isNewUser = true, registerMethod = "Facebook", isThirdPartyLogin = true)
        assertEquals(first, again)
        assertEquals(first.hashCode(), again.hashCode())
        assertNotEquals(first, LoginSuccessEvent(profile("2", "a")))
    }
}
