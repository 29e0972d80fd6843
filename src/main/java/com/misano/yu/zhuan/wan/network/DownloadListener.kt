/*
 * Callback that receives download progress as a percentage from the download client.
 */
package com.misano.yu.zhuan.wan.network

interface DownloadListener {
    fun onProgress(progress: Int)
}
