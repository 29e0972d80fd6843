/*
 * Gives the album an image engine that overrides nothing, so every call uses the interface's own
 * defaults.
 */
package app.ui.dialog

import com.huantansheng.easyphotos.engine.ImageEngine

object ImageEngineFactory {

    /**
     * 相册使用的图片引擎
     */
    fun create(): ImageEngine = object : ImageEngine {}
}
