package com.valmelor.global.gamesdk.proguard.util

// Runs action up to the given number of attempts and rethrows the last failure
suspend fun <T> retry(times: Int, action: suspend () -> T): T {
    // With times at zero or less, action never runs and this exception is thrown.
    var lastException: Exception = IllegalStateException("Nothing")
    repeat(times) {
        try {
            return action.invoke()
        } catch (e: Exception) {
            lastException = e
        }
    }
    throw lastException
}
