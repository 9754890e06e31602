/*
 * Starts a continuation: b_2.c is applied to either a given continuation or one built from a block
 * and receiver, and the result is passed to i_2.b with o_2.a(z_2.a). If that start throws, the
 * throwable is reported to the separate completion and then rethrown to the caller.
 */
package coroutines.start;

import L5.i_2;

import h5.o_2;
import h5.p_2;
import h5.z_2;

import m5.e_2;

import n5.b_2;

public abstract class CoroutineStartKt {
   /**
    * completion.g first receives o_2.a(p_2.a(exception)), and then the exception itself is thrown.
    * The catch passes it on unchanged, and if completion.g throws, that throwable propagates
    * instead.
    */
   private static final void resumeWithFailure(e_2 completion, Throwable exception) {
      try {
         o_2.a_2 companion = o_2.r;
         completion.g(o_2.a(p_2.a(exception)));
         throw exception;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static final void startCoroutineCancellable(e_2 continuation, e_2 completion) {
      try {
         e_2 intercepted = b_2.c(continuation);
         o_2.a_2 companion = o_2.r;
         i_2.b(intercepted, o_2.a(z_2.a));
      } catch (Throwable e) {
         resumeWithFailure(completion, e);
      }
   }

   public static final void startCoroutineCancellableWithReceiver(v5.p_2 block, Object receiver, e_2 completion) {
      try {
         e_2 intercepted = b_2.c(b_2.a(block, receiver, completion));
         o_2.a_2 companion = o_2.r;
         i_2.b(intercepted, o_2.a(z_2.a));
      } catch (Throwable e) {
         resumeWithFailure(completion, e);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Declared to return RuntimeException so callers can write "throw sneakyThrow(...)"; it
      // never returns.
      throw (T) thrown;
   }
}
