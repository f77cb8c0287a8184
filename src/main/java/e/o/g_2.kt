/*
 * Declares g_2 with a nested class c; both are empty.
 */
package e.o

class g_2 {
    class c
}
