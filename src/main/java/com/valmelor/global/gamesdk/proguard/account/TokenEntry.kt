/*
 * Holds one stored login token row: user id, token, username and two millisecond timestamps, both
 * defaulting to creation time. fromCursor rebuilds an entry from a query row.
 */
package com.valmelor.global.gamesdk.proguard.account

import android.database.Cursor

/**
 * 登录票据数据实体类
 * 封装用户登录 token 的基本信息，包括用户ID、用户名、token 值及时间戳等
 */
data class TokenEntry(
    val uid: String,
    val token: String,
    val username: String,
    val createTime: Long = System.currentTimeMillis(), // 创建时间，默认当前时间
    val updateTime: Long = System.currentTimeMillis()  // 更新时间，默认当前时间
) {

    companion object {
        /**
         * 从 SQLite 查询游标中提取对应字段的值，构建出一个新的 [TokenEntry] 对象并返回。
         */
        fun fromCursor(c: Cursor): TokenEntry {
            // Columns are looked up by name, so the query must select all five and the cursor must
            // sit on a row.
            val uid = c.getString(c.getColumnIndex(TokenColumns.COLUMN_UID))
            val token = c.getString(c.getColumnIndex(TokenColumns.COLUMN_TOKEN))
            val username = c.getString(c.getColumnIndex(TokenColumns.COLUMN_USERNAME))
            val createTime = c.getLong(c.getColumnIndex(TokenColumns.COLUMN_CREATE_TIME))
            val updateTime = c.getLong(c.getColumnIndex(TokenColumns.COLUMN_UPDATE_TIME))
            return TokenEntry(uid, token, username, createTime, updateTime)
        }
    }
}
