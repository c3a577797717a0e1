/*
 * The coroutine context with no elements, as one shared instance behind a private constructor.
 * fold returns the initial value untouched, get finds nothing, minusKey returns itself and plus
 * returns the other context, so adding it to any context leaves that context unchanged.
 */
package coroutine.context;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext instance = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return null;
    }

    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }
}
