/*
 * Reports play time to the server with a heartbeat call about once a minute, running the work on
 * its own HandlerThread. On construction it observes the process lifecycle. A pause stops timing
 * and posts one immediate report, and a resume after a pause resets the session start and
 * schedules the next report. A report answered with code 0 resets the session start, so each
 * heartbeat carries the seconds since the last accepted one. Certain error codes open
 * AccountNotifyActivity, and dispose detaches the observer and quits the thread.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.model.Duration
import com.valmelor.global.gamesdk.proguard.network.ApiResponse
import com.valmelor.global.gamesdk.proguard.network.ApiClient

internal class DurationStatsService(private val context: Context) : Runnable, LifecycleEventObserver {

  companion object {
    private const val TAG = "DurationStatsService"

    /**
     * 60,000 ms between scheduled reports.
     */
    private const val REPORT_INTERVAL_MS = 1000L * 60L

  }

  /**
   * 相关任务在子线程中处理
   */
  private val timerThread = HandlerThread(TAG).apply {
    start()
  }

  /**
   * Posted runs execute on timerThread, so the blocking call.execute in run stays off the main
   * thread.
   */
  private val handler = Handler(timerThread.looper)


  private var sessionStartMillis: Long = System.currentTimeMillis()

  /**
   * Set on pause. A resume restarts timing only after a pause, so a resume with no earlier pause
   * is ignored.
   */
  private var inBackground = false

  /**
   * Read at the end of run to decide whether to schedule another report.
   */
  private var stopped = false

  init {
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
  }

  // 处理上报结果
  private fun handleReport(result: ApiResponse<Duration>?) {
    // A null body leaves sessionStartMillis unchanged, so the next report still includes this
    // time.
    if (result == null) {
      return
    }
    val code = result.code
    when (code) {
      0 -> {
        Log.d(TAG, "上报游戏时长成功")
        resetSessionStart()
      }
      // These codes show the notice with mustReLogin set to true, 2303 shows it with false, and no
      // code except 0 resets the session start.
      1037, 2301, 2302 -> {
        showAccountNotify(result.error, true)
      }
      2303 -> {
        showAccountNotify(result.error, false)
      }
      else -> {
        Log.d(TAG, "cannot process.")
      }
    }
  }

  private fun showAccountNotify(msg: String, mustReLogin: Boolean) {
    try {
      AccountNotifyActivity.start(context, msg, mustReLogin)
    } catch (e: Exception) {
      Log.e(TAG, "Start AccountNotifyActivity error", e)
    }
  }

  // 获取本次session的用时
  private fun elapsedSeconds(): Int {
    val now = System.currentTimeMillis()
    // Integer division drops the remainder; for example, 90,500 ms gives 90.
    return ((now - sessionStartMillis) / 1000).toInt()
  }

  // 下一次上报任务
  private fun scheduleNextReport() {
    // A run that ends after startTiming replaces its pending run, so one loop stays.
    handler.removeCallbacks(this)
    handler.postDelayed(this, REPORT_INTERVAL_MS)
  }

  override fun run() {
    val session = AppCache.getUserProfile()
    // Returns without rescheduling, so reports stop until startTiming runs again.
    if (session == null) {
      Log.w(TAG, "Required logged in.")
      return
    }
    // 时长5s以内不计入有效时长
    if (elapsedSeconds() < 5) {
      Log.w(TAG, "总时长小于5s不上报")
      return
    }
    try {
      // 向服务器发送上报游戏时长请求
      val call = ApiClient.createService().heartbeatCall(duration = this.elapsedSeconds())

      val response = call.execute()
      // A non-2xx response is not handled, so the elapsed time keeps accumulating for the next
      // report.
      if (response.isSuccessful) {
        handleReport(response.body())
      }
    } catch (e: Exception) {
      Log.e(TAG, "上报游戏时长失败", e)
    }

    // 已暂停则不再继续下一次上报
    if (!stopped) {
      scheduleNextReport()
    }
  }

  private fun resetSessionStart() {
    sessionStartMillis = System.currentTimeMillis()
  }

  fun dispose() {
    ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    handler.removeCallbacks(this)
    // After quit, runs posted to the handler do not execute.
    timerThread.quit()
  }

  /**
   * 开始统计
   */
  fun startTiming() {
    Log.d(TAG, "start: 游戏时长开始计时")
    this.stopped = false
    // Removing the pending run first keeps a single pending report even when startTiming is called
    // repeatedly.
    handler.removeCallbacks(this)
    handler.postDelayed(this, REPORT_INTERVAL_MS)
  }

  fun stopTiming() {
    Log.d(TAG, "stop: 停止游戏时长计时")
    // Cancels the pending scheduled run and posts one to run at once, so a pause reports the time
    // so far without waiting a full minute.
    this.stopped = true
    handler.removeCallbacks(this)
    // 立即上报一次
    handler.post(this)
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_RESUME) {
      Log.d(TAG, "App became foreground.")
      if (!this.inBackground) {
        return
      }
      Log.d(TAG, "onStateChanged: 恢复时长统计")
      // Resetting the start time means the next report covers only time spent after this resume.
      this.inBackground = false
      // 重新设置起始时间
      resetSessionStart()
      startTiming()
    } else if (event == Lifecycle.Event.ON_PAUSE) {
      Log.d(TAG, "App became background.")
      this.inBackground = true
      stopTiming()
    }
  }

}
