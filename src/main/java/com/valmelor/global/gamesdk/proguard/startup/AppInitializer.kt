/*
 * Runs the SDK startup components in a fixed order in one coroutine on the main dispatcher. Each
 * component is created by reflection, and its declared dependencies are initialized first. Each
 * suspending initialize finishes before the next one starts, so GaidInitializer is done before
 * ActivateReporter begins.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context
import android.os.SystemClock
import com.valmelor.global.gamesdk.proguard.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppInitializer (private val context: Context) {

    fun runAll() {
        val components: List<Class<out Initializer>> = listOf(
            GaidInitializer::class.java,
            DeviceInfoInitializer::class.java,
            ActivateReporter::class.java,
            NoopInitializer::class.java
        )

        val startTime = SystemClock.elapsedRealtime()

        // runAll returns without waiting for this loop, and the components run one after another.
        GlobalScope.launch(Dispatchers.Main) {
            for (component in components) {
                initializeComponent(component)
            }
        }

        val endTime = SystemClock.elapsedRealtime()
        Logger.debug("Do AppInitializer elapsed ${endTime - startTime} ms")
    }

    private suspend fun initializeComponent(component: Class<out Initializer>) {
        if (!Initializer::class.java.isAssignableFrom(component)) return

        // A public no-argument constructor is required. A new instance is made on every call,
        // including one for each dependency.
        val instance = component.getDeclaredConstructor().newInstance()
        val dependencies = instance.dependencies()

        // 递归初始化依赖
        dependencies.forEach { dependency ->
            initializeComponent(dependency)
        }

        // 初始化当前组件
        instance.initialize(context)
    }
}
