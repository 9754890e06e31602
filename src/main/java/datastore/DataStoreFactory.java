/*
 * Assembles a store built on a file: create wraps the serializer, a FileStoreProducer and the file
 * supplier into an o_2 storage, turns the migrations into the initial task list, and returns a k_2
 * built from them, the corruption handler and the scope. FileStoreProducer is the one-argument
 * function that turns a File into an x_2 built from the scope's j() result and that file.
 */
package datastore;

import G5.CoroutineScope;
import Q.h_2;
import Q.i_2;
import Q.k_2;
import Q.o_2;
import Q.t_2;
import Q.x_2;
import java.io.File;
import java.util.List;
import v5.Function0;
import v5.Function1;
import w5.Intrinsics;
import w5.Lambda;

public final class DataStoreFactory {
   public static final DataStoreFactory INSTANCE = new DataStoreFactory();

   private DataStoreFactory() {
   }

   public final i_2 create(Serializer serializer, R.b_2 corruptionHandler, List migrations, CoroutineScope scope, Function0 produceFile) {
      Intrinsics.e(serializer, "serializer");
      Intrinsics.e(migrations, "migrations");
      Intrinsics.e(scope, "scope");
      Intrinsics.e(produceFile, "produceFile");
      o_2 storage = new o_2(serializer, new DataStoreFactory.FileStoreProducer(scope), produceFile);
      List initTasks = i5.o_2.d(h_2.a.b(migrations));

      // A null corruption handler is replaced by a new R.a_2.
      return new k_2(storage, initTasks, corruptionHandler == null ? new R.a_2() : corruptionHandler, scope);
   }

   static final class FileStoreProducer extends Lambda implements Function1 {
      final CoroutineScope scope;

      FileStoreProducer(CoroutineScope scope) {
         super(1);
         this.scope = scope;
      }

      public final t_2 produce(File file) {
         Intrinsics.e(file, "it");
         return new x_2(this.scope.j(), file);
      }

      @Override
      public Object j(Object file) {
         return this.produce((File) file);
      }
   }
}
