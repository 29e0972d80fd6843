package com.misano.yu.zhuan.wan.network.converterfactory

import retrofit2.Converter
import retrofit2.Retrofit

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * 自定义转换器
 *
 */
class StringConverterFactory private constructor() : Converter.Factory() {
    /**
     * 自定义请求体转化器
     *
     * @param type                 type
     * @param parameterAnnotations parameterAnnotations
     * @param methodAnnotations    methodAnnotations
     * @param retrofit             retrofit
     * @return 返回自定义请求体转化器
     */
    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Every parameter type gets this converter, so a factory registered after this one is
        // never asked for request bodies.
        return StringRequestBodyConverter()
    }

    /**
     * 自定义响应结果转化器
     *
     * @param type        type
     * @param annotations annotations
     * @param retrofit    retrofit
     * @return 返回自定义响应结果转化器
     */
    override fun responseBodyConverter(
        type: Type, annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Every response type is read as String, so @GET/@POST return types must be String for
        // callers to cast safely.
        return StringResponseBodyConverter()
    }

    /**
     * The constructor is private; create() is the only way to obtain a factory.
     */
    companion object {
        fun create(): StringConverterFactory {
            return StringConverterFactory()
        }
    }
}
