/*
 * Creates a value once from the receiver given to the first get and returns that same value for
 * every later receiver.
 */
package json.util

// 双重检查加锁，首次调用时用 creator 创建实例，之后释放 creator
open class Lazy<out T : Any, in A> (creator: (A) -> T) {
    @Volatile
    private var value: T? = null
    private var creator: ((A) -> T)? = creator

    fun get(receiver: A): T {
        return value ?: synchronized(this) {
            value ?: creator!!(receiver).also { created ->
                value = created
                creator = null
            }
        }
    }
}
