package e

interface b_2<out T> {
    val value: T
}
