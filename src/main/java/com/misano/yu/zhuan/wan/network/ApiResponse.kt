/*
 * Wraps a server reply's code, message and payload; the payload is handed back only for code 200.
 */
package com.misano.yu.zhuan.wan.network

import java.io.Serializable

class ApiResponse<T> : Serializable {
    var code = 0
    var msg: String = ""
    var data: T? = null

    companion object {
        const val CODE_SUCCESS = 200
    }

    /**
     * The 201, 500 and else branches all throw the same ApiException.
     */
    fun data(): T {
        when (code) {
            CODE_SUCCESS -> {
                return data!!
            }
            201 -> throw ApiException(msg, code)
            500 -> throw ApiException(msg, code)
            else -> throw ApiException(msg, code)
        }
    }

    fun isSuccess(): Boolean {
        return code == CODE_SUCCESS
    }

    /**
     * With code 200, a null payload becomes a new clazz instance, built by its no-arg constructor
     * and stored for later calls.
     */
    @Throws(ApiException::class, IllegalAccessException::class, InstantiationException::class)
    fun data(clazz: Class<T>): T {
        when (code) {
            CODE_SUCCESS -> {
                if (data == null) {
                    data = clazz.newInstance()
                }
                return data!!
            }
            201 -> throw ApiException(msg, code)
            500 -> throw ApiException(msg, code)
            else -> throw ApiException(msg, code)
        }
    }
}
