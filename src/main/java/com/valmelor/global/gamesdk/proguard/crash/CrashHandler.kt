/*
 * Installs a process-wide handler that writes each uncaught exception, with user, app and device
 * details, to a timestamped file in the external cache Crash directory, then passes the crash on
 * to the earlier handler. Installing also starts a background upload of logs left by earlier
 * crashed runs. Each file is deleted only after the server answers with code 0, so a failed upload
 * is tried again at the next install. The two halves share only the directory name.
 */
package com.valmelor.global.gamesdk.proguard.crash

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import com.valmelor.global.gamesdk.SdkBuild
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.util.AppVersionInfo
import com.valmelor.global.gamesdk.proguard.util.DeviceInfo
import com.valmelor.global.gamesdk.proguard.util.LanguageUtil
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.PrintWriter
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 崩溃处理
 */
class CrashHandler {

    companion object {
        private const val TAG = "Crash"
        private const val CRASH_DIR = "Crash"
        /**
         * Logs this size or larger are sent truncated to their first 8192 bytes.
         */
        private const val MAX_READ_SIZE = 8192

        fun install(context: Context) {
            // The handler's constructor captures the current default before this call replaces it,
            // so the earlier handler is kept for chaining.
            Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler(context))
            CrashUploader(context).startUpload()
        }
    }

    private class CrashLogHandler(
        private val context: Context
    ) : Thread.UncaughtExceptionHandler {

        /**
         * Read at construction, before install swaps in this handler; it is null when no default
         * was set.
         */
        private val defaultHandler: Thread.UncaughtExceptionHandler? =
            Thread.getDefaultUncaughtExceptionHandler()

        private fun createLogFile(): File {
            val crashDir = File(context.externalCacheDir, CRASH_DIR)
            if (!crashDir.exists()) {
                crashDir.mkdirs()
            }
            // Millisecond timestamp names keep files from different crashes apart.
            return File(crashDir, "${System.currentTimeMillis()}.log")
        }

        private fun writeLog(t: Throwable) {
            val dateFormat = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
            val logFile = createLogFile()
            // use closes the writer even if a write throws, and uncaughtException catches that
            // failure.
            PrintWriter(BufferedWriter(FileWriter(logFile))).use { pw ->
                pw.println("ValmeLorGlobalSDK-General Crashed.")
                pw.println("Date: $dateFormat")
                // 登录用户信息
                AppCache.getCachedUserProfile()?.let { user ->
                    pw.println("Login User ID: ${user.userId}")
                }
                pw.println("SDK version: ${SdkBuild.getVersionName()} ---- ${SdkBuild.getVersionCode()}")
                pw.println("APP version: ${AppVersionInfo.getVersionName(context)} ---- ${AppVersionInfo.getVersionCode(context)}")
                pw.println("Android Version: ${Build.VERSION.SDK_INT}")
                pw.println("Vendor: ${Build.MANUFACTURER}")
                pw.println("Model: ${Build.MODEL}")
                pw.println("Lang: ${LanguageUtil.getLanguage(context)}")
                pw.println("CPU ABI: ${getCpuAbi()}")
                pw.println()
                t.printStackTrace(pw)
                pw.flush()
            }
            Log.d(TAG, "Crash log written in ${logFile.path}.")
        }

        private fun getCpuAbi(): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above the first entry is the preferred ABI.
                Build.SUPPORTED_ABIS[0]
            } else {
                @Suppress("DEPRECATION")
                Build.CPU_ABI
            }
        }

        override fun uncaughtException(t: Thread, e: Throwable) {
            Log.d(TAG, "开始写入崩溃日志")
            // A failed write is only logged, so the crash still reaches the handler below.
            try {
                writeLog(e)
            } catch (ex: Exception) {
                Log.e(TAG, "崩溃日志写入失败", ex)
            }
            // Chains to the handler that was default before install; with none, the process ends
            // with status 0.
            defaultHandler?.uncaughtException(t, e) ?: exitProcess(0)
        }
    }

    private class CrashUploader(
        private val context: Context
    ) {
        private fun readLogContent(file: File): String {
            // Smaller files are read whole; otherwise one read fills at most 8192 bytes, so a
            // 10000-byte log sends only its first 8192 bytes.
            return if (file.length() < MAX_READ_SIZE) {
                file.readText()
            } else {
                val buffer = ByteArray(MAX_READ_SIZE)
                val fis = FileInputStream(file)
                fis.read(buffer)
                fis.close()
                String(buffer)
            }
        }

        /**
         * Launched on GlobalScope, so the job is not tied to any component lifecycle.
         */
        fun startUpload() = GlobalScope.launch {
            val crashDir = File(context.externalCacheDir, CRASH_DIR)
            if (!crashDir.exists()) {
                // No directory means no crash log has been written yet.
                return@launch
            }

            val systemVersion = "${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT})"
            val deviceModel = DeviceInfo.getModel()

            // execute() blocks on the IO dispatcher, so logs are uploaded one at a time.
            async(Dispatchers.IO) {
                crashDir.listFiles()?.forEach { file ->
                    try {
                        val content = readLogContent(file)
                        val service = ApiClient.createService()
                        val response = service.reportCrash(content, deviceModel, systemVersion)
                            .execute()

                        if (response.isSuccessful) {
                            response.body()?.let { result ->
                                if (result.code == 0) {
                                    Log.d(TAG, "Upload crash log success.")
                                    file.delete()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Errors are caught per file, so one failing log does not stop the others.
                        e.printStackTrace()
                    }
                }
            }.start()
        }
    }
}
