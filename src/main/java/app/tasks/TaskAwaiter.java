/*
 * Suspends a coroutine until a Task finishes and turns its outcome into the coroutine's result. A
 * completed task is answered at once; otherwise a cancellable continuation is resumed from the
 * task's completion listener.
 */
package app.tasks;

import F3.CancellationTokenSource;
import F3.OnCompleteListener;
import F3.Task;

import G5.CancellableContinuation;
import G5.CancellableContinuationImpl;

import h5.Result;
import h5.ResultKt;
import h5.Unit;

import java.util.concurrent.CancellationException;

import m5.Continuation;

import n5.IntrinsicsKt;

import o5.DebugProbesKt;

import v5.Function1;

public abstract class TaskAwaiter {

    public static final Object await(Task task, Continuation continuation) {
        return awaitInternal(task, null, continuation);
    }

    private static final Object awaitInternal(final Task task, final CancellationTokenSource token, Continuation continuation) {
        // For an already complete task, an exception is rethrown unchanged before the cancelled
        // flag is consulted; a cancelled task raises CancellationException, and otherwise the
        // result is returned without suspending.
        if (task.isComplete()) {
            Exception exception = task.getException();
            if (exception != null) {
                throw sneakyThrow(exception);
            }
            else if (task.isCanceled()) {
                throw new CancellationException("Task " + task + " was cancelled normally.");
            } else {
                return task.getResult();
            }
        }

        Object kotlin1 = IntrinsicsKt.intercepted(continuation);
        // Wraps the intercepted continuation so resumption goes through its dispatcher;
        // initCancellability is called before the listener is attached.
        CancellableContinuationImpl cont = new CancellableContinuationImpl((Continuation) kotlin1, 1);
        CancellableContinuation impl = cont;

        cont.initCancellability();
        // DirectExecutor runs the listener on whichever thread completes the task.
        task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener() {

            @Override
            public final void onComplete(Task t) {
                Exception exception = t.getException();
                // An exception resumes the coroutine with a failure; with no exception, a
                // cancelled task cancels the continuation and otherwise its result resumes it.
                if (exception == null) {
                    if (t.isCanceled()) {
                        CancellableContinuation.DefaultImpls.cancel$default(impl, null, 1, null);
                    } else {
                        Continuation cont = impl;
                        Result.Companion companion = Result.Companion;
                        Object unboxedSuccess = t.getResult();
                        cont.resumeWith(Result.a(unboxedSuccess));
                    }
                } else {
                    Continuation cont2 = impl;
                    Result.Companion companion2 = Result.Companion;
                    cont2.resumeWith(Result.a(ResultKt.createFailure(exception))
                    );
                }
            }

        });

        // Coroutine cancellation reaches the task only when a token is given; await passes null,
        // so it never registers this.
        if (token != null) {
            cont.invokeOnCancellation(new Function1() {

                public final void onCancellation(Throwable it) {
                    token.cancel();
                }

                @Override
                public Object invoke(Object throwable) {
                    onCancellation((Throwable)throwable);

                    return Unit.INSTANCE;
                }

            });
        }

        Object object = cont.getResult();
        // getResult returns the suspension marker while the task is still running, or the value if
        // the listener has already resumed the continuation.
        if (object == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }

        return object;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
