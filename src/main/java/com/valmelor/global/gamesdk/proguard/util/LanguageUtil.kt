/*
 * Reads the first locale of the app's current configuration and returns only its language, without
 * region.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.Context

object LanguageUtil {

    /**
     * The language code of the app's current locale, e.g. "en".
     */
    fun getLanguage(context: Context): String = context.resources.configuration.locales[0].language
}
