/*
 * Serializable holder for the latest-version data that getCheckVersion returns.
 */
package com.misano.yu.zhuan.wan.model

import java.io.Serializable

class VersionModel(
    var apkUrl: String,
    var versionCode: Int,
    var versionName: String,
    var remark: String
) :
    Serializable
