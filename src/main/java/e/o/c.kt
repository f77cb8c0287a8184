/*
 * Declares class c in package e.o; it is empty.
 */
package e.o

class c
