package com.valmelor.global.gamesdk.proguard.account

import android.provider.BaseColumns

/**
 * 用户Token票据表
 */
object TokenColumns : BaseColumns {
    /**
     * 表名
     */
    const val TABLE_NAME = "user_tickets"

    /**
     * 用户ID
     */
    const val COLUMN_UID = "uid"

    /**
     * 登录token
     */
    const val COLUMN_TOKEN = "token"

    /**
     * 账号名
     */
    const val COLUMN_USERNAME = "username"

    /**
     * 创建时间
     */
    const val COLUMN_CREATE_TIME = "create_time"

    /**
     * 更新时间
     */
    const val COLUMN_UPDATE_TIME = "update_time"
}
