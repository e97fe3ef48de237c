/*
 * Extension that swaps the fragment shown in an activity's container, optionally letting Back undo
 * the swap.
 */
package com.valmelor.global.gamesdk.proguard.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.replaceFragment(containerViewId: Int, fragment: Fragment, addToBack: Boolean = false) {
    val fragmentManager = supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    // The back stack entry is named after the fragment's class simple name.
    if (addToBack) {
        // 在返回栈中添加事务（如果需要）
        transaction.addToBackStack(fragment::class.java.simpleName)
    }
    transaction.replace(containerViewId, fragment)  // 使用 replace 方法替换容器中的 Fragment
                .commit()  // 提交事务
}
