/*
 * Produces a fresh random type 4 UUID string on each call.
 */
package app.util

import java.util.UUID

object UuidUtil {

    /**
     * 生成新的随机uuid
     */
    fun generate(): String = UUID.randomUUID().toString()
}
