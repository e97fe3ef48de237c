/*
 * Checks UserData.Resolve: a new JSON keeps the earlier fields it lacks, campaignLevel fills
 * levelNum, and a numeric string roleLv counts as 12. A roleLv that is not a number, or broken
 * JSON, gives null.
 */
package com.caldaria.kyooglo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDataTest {

    @Test
    fun keysFillTheRoleNumericStringsCountAndBadJsonGivesNull() {
        UserData.Resolve("""{"roleId":"r1","roleLv":"12","campaignLevel":40,"serverId":3}""")
        val next = UserData.Resolve("""{"roleId":"r2"}""")!!

        assertEquals(listOf<Any>("r2", 12, 40, 3), listOf<Any>(next.roleId, next.roleLv, next.levelNum, next.serverId))
        assertNull(UserData.Resolve("""{"roleLv":"high"}"""))
        assertNull(UserData.Resolve("["))
    }
}
