/*
 * Works as an OkHttp interceptor that lets the real response through and swaps only its body.
 * Progress is driven by whoever reads the body and runs on that reader's thread. The listener is
 * therefore called during reading, not when the interceptor returns.
 */
package com.misano.yu.zhuan.wan.network.interceptor

import com.misano.yu.zhuan.wan.network.DownloadListener
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Wraps each response body and reports the percentage read so far to the listener, once per
 * change. A body of unknown length reports nothing.
 */
class DownloadInterceptor(private val listener: DownloadListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // newBuilder copies the status and headers; only the body is replaced.
        return response.newBuilder().body(ProgressResponseBody(response.body!!, listener)).build()
    }

    private class ProgressResponseBody(
        private val body: ResponseBody,
        private val listener: DownloadListener
    ) : ResponseBody() {

        /**
         * Built lazily and only once, so every call to source() returns the same wrapper and the
         * byte count is never reset.
         */
        private val source: BufferedSource by lazy {
            object : ForwardingSource(body.source()) {
                private var bytesRead = 0L
                private var lastProgress = -1

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    // At end of stream read is -1 and is not added. The recomputed percentage is
                    // then unchanged, so nothing is reported again.
                    if (read != -1L) bytesRead += read
                    val total = body.contentLength()
                    if (total > 0) {
                        // Long arithmetic before the division; for example 50,000 of 200,000 bytes
                        // gives 50,000*100/200,000 = 25.
                        val progress = (bytesRead * 100 / total).toInt()
                        // lastProgress starts at -1, so even a first read that yields 0 is
                        // reported once.
                        if (progress != lastProgress) {
                            lastProgress = progress
                            listener.onProgress(progress)
                        }
                    }
                    return read
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source
    }
}
