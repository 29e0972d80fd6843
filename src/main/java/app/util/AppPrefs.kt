/*
 * Keeps the privacy flag, privacy time, uuid and base URL in one private SharedPreferences file.
 * Each public accessor passes a type code, key and default to getValue, or a value to putValue.
 * These pick the matching typed SharedPreferences call. The type code must match the class of the
 * default or value, or the cast throws.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.misano.yu.zhuan.wan.base.App

object AppPrefs {

    /**
     * 存储类型定义
     */
    private val INT = 0

    private val BOOLEAN = 1

    private val STRING = 2

    private val LONG = 3


    /**
     * 获得SharedPreferences
     */
    private val preferences: SharedPreferences
        get() = App.context.getSharedPreferences("zhang_yu", Context.MODE_PRIVATE)

    /***********************************  隐私和uuid **************************************/
    /**
     * 隐私取值
     */
    fun isPrivacyAccepted(): Boolean = getValue(
        BOOLEAN, "privacy", false
    ) as Boolean

    /**
     * 隐私赋值
     */
    fun setPrivacyAccepted(accepted: Boolean) {
        putValue(BOOLEAN, "privacy", accepted)
    }

    /**
     * 隐私时间取值
     */
    fun getPrivacyTime(): Long = getValue(
        LONG, "privacy_time", 0L
    ) as Long

    /**
     * 隐私时间赋值
     */

    fun setPrivacyTime(time: Long) {
        putValue(LONG, "privacy_time", time)
    }

    /**
     * uuid取值
     */
    fun getUuid(): String = getValue(
        STRING, "uuid", ""
    ) as String

    /**
     * uuid赋值
     */
    fun setUuid(uuid: String) {
        putValue(STRING, "uuid", uuid)
    }

    /********************************** h5地址 **************************************/

    /**
     * 地址取值
     */
    fun getBaseUrl(): String = getValue(
        STRING, "base_url", "https://h5.example/#/"
    ) as String


    /**
     * 获取值
     */
    private fun getValue(type: Int, key: String, defaultValue: Any): Any? {
        // An unknown type code falls back to getString. Reading a key that was stored under a
        // different type makes SharedPreferences throw ClassCastException.
        return when (type) {
            INT -> preferences.getInt(key, defaultValue as Int)
            STRING -> preferences.getString(key, defaultValue as String)
            BOOLEAN -> preferences.getBoolean(key, defaultValue as Boolean)
            LONG -> preferences.getLong(key, defaultValue as Long)
            else -> preferences.getString(key, defaultValue as String)
        }
    }

    /**
     * 存储值
     */
    private fun putValue(type: Int, key: String, value: Any) {
        // Writes use apply(), which updates memory at once and saves to disk in the background. An
        // unknown type code writes nothing.
        val editor = preferences.edit()
        when (type) {
            INT -> editor.putInt(key, value as Int).apply()
            STRING -> editor.putString(key, value as String).apply()
            BOOLEAN -> editor.putBoolean(key, value as Boolean).apply()
            LONG -> editor.putLong(key, value as Long).apply()
        }
    }
}
