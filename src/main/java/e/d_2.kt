/*
 * Wraps a Throwable in the serializable class a; the static a() returns that Throwable when given
 * an instance of a, and null for any other value, including null.
 */
package e

import java.io.Serializable

class d_2<out T> : Serializable {
    companion object {
        @JvmStatic
        fun a(value: Any?): Throwable? =
            if (value is a) value.e_3 else null
    }

    class a(exception: Throwable): Serializable {
        @JvmField
        val e_3: Throwable = exception

        override fun equals(other: Any?): Boolean = other is a && e_3 == other.e_3
        override fun hashCode(): Int = e_3.hashCode()
        override fun toString(): String = "Failure($e_3)"
    }
}
