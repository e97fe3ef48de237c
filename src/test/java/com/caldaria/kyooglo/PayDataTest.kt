/*
 * Checks that PayData.Resolve merges each order into the last one: keys in the new JSON replace
 * fields, absent keys keep the previous purchase's values, and text that is not JSON gives null.
 */
package com.caldaria.kyooglo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayDataTest {

    @Test
    fun presentKeysOverwriteAbsentOnesKeepTheLastPurchaseAndMalformedJsonGivesNull() {
        PayData.Resolve("""{"ProductId":"diamond_60","OrderId":"cp-1","ServerId":"7"}""")
        val next = PayData.Resolve("""{"ProductId":"month_card"}""")!!

        assertEquals(listOf("month_card", "cp-1", "7"), listOf(next.ProductId, next.OrderId, next.ServerId))
        assertNull(PayData.Resolve("not json"))
    }
}
