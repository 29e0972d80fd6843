/*
 * Reads the whole ResponseBody into one String and releases the body afterwards, whether or not
 * reading succeeds.
 */
package com.misano.yu.zhuan.wan.network.converterfactory

import retrofit2.Converter

import okhttp3.ResponseBody

/**
 * 自定义返回类型转换器 ，返回为String类型
 *
 */
class StringResponseBodyConverter : Converter<ResponseBody, String> {
    /**
     * 转化响应的类型为String
     *
     * @param [value] 响应体
     * @return [String]
     */
    override fun convert(value: ResponseBody): String {
        try {
            return value.string()
        } finally {
            // The finally block frees the body even when string() throws.
            value.close()
        }
    }
}
