/*
 * Runs a block directly in the calling thread and turns its outcome into a continuation call or a
 * return value. invokeSafely wraps the completion, saves and restores context state around the
 * call, and hands the block's value or failure to the wrapped continuation. invokeUndispatched
 * passes the scope as the continuation and feeds any direct result through scope.w0. It then
 * returns b_2.e(), throws a stored exception, or returns the value from C0_2.h.
 */
package coroutines.start;

import G5.A_2;
import G5.C0_2;

import L5.K_2;
import L5.z_2;

import h5.o_2;

import m5.e_2;
import m5.i_2;

import n5.b_2;

import o5.a_2;
import o5.h_2;

import v5.p_2;

import w5.C_2;

public abstract class UndispatchedCoroutineKt {
   public static final void invokeSafely(p_2 block, Object receiver, e_2 completion) {
      e_2 continuation = h_2.a(completion);
      Object result;
      try {
         i_2 context = continuation.getContext();
         // The finally restores oldState whether the block returns or throws.
         Object oldState = K_2.i(context, null);
         try {
            h_2.b(continuation);
            // A block that is an a_2 instance is invoked through p after C_2.a(block, 2); any
            // other block goes through b_2.d.
            if (!(block instanceof a_2)) {
               result = b_2.d(block, receiver, continuation);
            } else {
               result = ((p_2) C_2.a(block, 2)).p(receiver, continuation);
            }
         } finally {
            K_2.f(context, oldState);
         }
      } catch (Throwable e) {
         o_2.a_2 companion = o_2.r;
         continuation.g(o_2.a(h5.p_2.a(e)));
         return;
      }
      // When the block returns b_2.e(), nothing is passed to the continuation here.
      if (result != b_2.e()) {
         continuation.g(o_2.a(result));
      }
   }

   public static final Object invokeUndispatched(z_2 scope, Object receiver, p_2 block) {
      try {
         Object result;
         try {
            if (!(block instanceof a_2)) {
               result = b_2.d(block, receiver, scope);
            } else {
               result = ((p_2) C_2.a(block, 2)).p(receiver, scope);
            }
         } catch (Throwable e) {
            // A failure becomes an A_2 value and then follows the same path as a normal result
            // through scope.w0.
            result = new A_2(e, false, 2, null);
         }
         Object outcome;
         if (result == b_2.e()) {
            outcome = b_2.e();
         } else {
            Object state = scope.w0(result);
            // C0_2.b makes the method return b_2.e(). An A_2 state throws its field a, which the
            // outer catch passes on unchanged.
            if (state == C0_2.b) {
               outcome = b_2.e();
            } else {
               if (state instanceof A_2) {
                  throw ((A_2) state).a;
               }
               outcome = C0_2.h(state);
            }
         }
         return outcome;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
