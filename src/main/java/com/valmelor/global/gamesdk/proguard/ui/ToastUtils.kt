/*
 * Short toast helpers for Context and Fragment that take a string resource or literal text; every
 * variant goes through one private function.
 */
package com.valmelor.global.gamesdk.proguard.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.showToast(@StringRes resId: Int) = showToastMessage(this, getString(resId))

private fun showToastMessage(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

/**
 * requireContext throws if the fragment is not attached, so call these only while it is attached.
 */
fun Fragment.showToast(@StringRes resId: Int) = showToastMessage(requireContext(), getString(resId))

fun Fragment.showToast(message: String) = showToastMessage(requireContext(), message)

fun Context.showToastText(message: String) = showToastMessage(this, message)
