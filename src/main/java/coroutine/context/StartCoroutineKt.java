package coroutine.context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class StartCoroutineKt {
    /**
     * Creates the coroutine, wraps it with the context's interceptor, then starts it by resuming
     * with Unit; completion receives the final result.
     */
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        // kotlin.Result is an inline class: a successful Result is passed as its value itself
        intercepted.resumeWith(Unit.INSTANCE);
    }
}
