/*
 * Starts MainActivity from initView and finishes at once, so this screen never remains on the back
 * stack.
 */
package com.misano.yu.zhuan.wan

import android.content.Intent
import app.base.PermissionActivity

class SplashActivity : PermissionActivity() {

    override fun getLayoutId(): Int = 0
    override fun initView() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun initData() {
    }

}
