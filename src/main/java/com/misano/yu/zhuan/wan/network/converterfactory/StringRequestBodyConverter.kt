/*
 * Turns a String request value into a RequestBody typed as UTF-8 JSON by encoding the text through
 * a writer into an okio Buffer and then taking the buffered bytes.
 */
package com.misano.yu.zhuan.wan.network.converterfactory

import okio.Buffer

import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.nio.charset.Charset

import retrofit2.Converter

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 自定义请求体转换器 ，将String转为RequestBody
 *
 */
class StringRequestBodyConverter() : Converter<String, RequestBody> {
    /**
     * 将String类型的请求内容转化为请求体
     *
     * @param [value] 请求内容
     * @return [RequestBody]
     */
    @Throws(IOException::class)
    override fun convert(value: String?): RequestBody {
        val buffer: Buffer = Buffer()
        val writer: Writer = OutputStreamWriter(buffer.outputStream(), Charset.forName("UTF-8"))
        writer.write(value)
        // Closing the writer flushes its encoded bytes into the buffer, so this must happen before
        // the buffer is read.
        writer.close()
        return buffer.readByteString().toRequestBody(
            "application/json;charset=utf-8".toMediaType()
        )
    }
}
