/*
 * Starts the app through AppHost and checks that the application is App and is the one
 * ContextHolder holds. It also checks that Unity calls reach MainActivity and return its values,
 * and that LoadMethodEx gives null for a class that does not exist.
 */
package com.caldaria.kyooglo

import com.valmelor.global.gamesdk.internal.ContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    @Test
    fun appSdkAndMainActivityComeUpAndUnityCallsReachMainActivity() {
        host.start()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(app, ContextHolder.value)
        assertEquals("1.13.001", host.call("GetVersionName"))
        assertEquals("google_1", host.call("GetGameChannel"))
        // A class that can't be found gives the logged null result.
        assertNull(LoadMethodEx.Load("com.caldaria.kyooglo.Missing", "GetVersionName", arrayOf(), host.main))
    }
}
