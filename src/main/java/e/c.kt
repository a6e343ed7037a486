/*
 * Holds two values as an immutable serializable pair whose equality and hash depend on both
 * values; null parts hash as 0, and toString gives (1, x).
 */
package e

import java.io.Serializable

class c<out A, out B>(
    @JvmField val e_3: A,
    @JvmField val f: B
): Serializable {
    override fun toString(): String = "($e_3, $f)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is c<*, *>) return false

        return e_3 == other.e_3 && f == other.f
    }

    override fun hashCode(): Int {
        var result = e_3?.hashCode() ?: 0
        result = 31 * result + (f?.hashCode() ?: 0)
        return result
    }
}
