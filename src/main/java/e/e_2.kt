/*
 * Computes a value once on first access and caches it in f, using double-checked locking on the
 * instance itself; the lock argument is ignored. Until then f holds g_2, which isInitialized tests
 * for.
 */
package e

import java.io.Serializable

class e_2<out T>(
    initializer: () -> T, @Suppress("UNUSED_PARAMETER") lock: Any? = null
): Lazy<T>, Serializable {

    @JvmField
    var e_3: (() -> @UnsafeVariance T)? = initializer
    @JvmField
    @Volatile var f: Any? = g_2
    @JvmField
    val g: Any = this
    override val value: T
        get() {
            val v = f
            if (v !== g_2) {
                @Suppress("UNCHECKED_CAST")
                return v as T
            }
            return synchronized(g) {
                val v2 = f
                if (v2 !== g_2) {
                    // 値がもうあればそれを返す
                    @Suppress("UNCHECKED_CAST")
                    return v2 as T
                }
                // If the initializer throws, f and e_3 stay unchanged, so the next access retries;
                // on success e_3 is dropped.
                val t = e_3!!()
                f = t
                e_3 = null
                t
            }
        }

    override fun isInitialized(): Boolean = f !== g_2

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
