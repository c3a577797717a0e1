/*
 * Declares three constants, COROUTINE_SUSPENDED, UNDECIDED and RESUMED, for other code to compare
 * against.
 */
package app.coroutine;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
