/*
 * Key for polymorphic coroutine context lookup: it matches itself or the top-level key of its
 * base, and tryCast narrows an element through the supplied safeCast function.
 */
package coroutine.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public abstract class ContextKey implements CoroutineContext.Key {
    private final Function1 safeCast;
    private final CoroutineContext.Key topKey;

    public ContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        this.safeCast = safeCast;
        // keys derived from another ContextKey share its top-level key
        this.topKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).topKey : baseKey;
    }

    public final boolean isKey(CoroutineContext.Key<?> key) {
        // For example, a key built on base B matches lookups by B as well as by itself.
        return key == this || this.topKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
