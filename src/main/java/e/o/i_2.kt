/*
 * Abstract coroutine scope, so subclasses must supply the coroutineContext that CoroutineScope
 * requires.
 */
package e.o

import kotlinx.coroutines.CoroutineScope

abstract class i_2: CoroutineScope
