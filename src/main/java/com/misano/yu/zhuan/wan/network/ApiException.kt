/*
 * Error carrying a server message and code, thrown by ApiResponse.data.
 */
package com.misano.yu.zhuan.wan.network

class ApiException(val errorMessage: String, val errorCode: Int) :
    Throwable()
