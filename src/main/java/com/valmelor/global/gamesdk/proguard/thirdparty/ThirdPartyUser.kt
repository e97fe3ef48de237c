/*
 * Holds the user identity a third-party provider returns after sign-in.
 */
package com.valmelor.global.gamesdk.proguard.thirdparty

internal data class ThirdPartyUser(
        val id: String,
        val name: String,
        val email: String?,
        val platform: String
)
