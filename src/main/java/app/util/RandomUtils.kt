/*
 * Picks a random Int in [0, endNum), or 0 when endNum ≤ 0.
 */
package app.util

import java.util.Random

object RandomUtils {
    fun randomInt(endNum: Int): Int {
        return if (endNum > 0) Random().nextInt(endNum) else 0
    }
}
