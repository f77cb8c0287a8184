/*
 * Holds two mutable fields exposed to Java as fields, and its one method always throws.
 */
package e.o

class h_2 {
    @JvmField
    var a: g_2.c? = null

    @JvmField
    var b: c? = null

    fun c(){
        throw NullPointerException()
    }
}
