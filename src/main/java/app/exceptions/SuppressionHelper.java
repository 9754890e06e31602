/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, looked up once when the nested holder class is first used; if the method is not
 * found, the call does nothing. Any failure during the call is rethrown unchanged without being
 * declared. createStrategy hands out a new DefaultRandomSource on each call.
 */
package app.exceptions;

import java.lang.reflect.Method;

import app.collections.ArrayHelpers;
import app.kotlin.Intrinsics;
import app.random.DefaultRandomSource;
import app.random.RandomSource;

public abstract class SuppressionHelper
{
	private static final class ThrowableMethods
	{

		public static final Method addSuppressedMethod;
		public static final ThrowableMethods instance = new ThrowableMethods();
		public static final Method getSuppressedMethod;

		/**
		 * Picks the first public addSuppressed taking exactly one Throwable, and the first method
		 * named getSuppressed whatever its parameters; either stays null when absent.
		 */
		static 
		{
			Method amethod[] = Throwable.class.getMethods();
			Intrinsics.checkNotNull(amethod);
			int i = amethod.length;
			int j = 0;
			Method method;
			do
			{
				if (j >= i)
				{
					method = null;
					break;
				}
				method = amethod[j];
				if (Intrinsics.areEqual(method.getName(), "addSuppressed"))
				{
					Class aclass[] = method.getParameterTypes();
					Intrinsics.checkNotNullExpressionValue(aclass, "getParameterTypes(...)");
					if (Intrinsics.areEqual(ArrayHelpers.singleOrNull(aclass), Throwable.class))
					{
						break;
					}
				}
				j++;
			} while (true);
			addSuppressedMethod = method;
			int k = amethod.length;
			Method method1 = null;
			int l = 0;
			for (; l < k; l++)
			{
				Method method2 = amethod[l];
				if (Intrinsics.areEqual(method2.getName(), "getSuppressed"))
				{
					method1 = method2;
					break;
				}
			}

			getSuppressedMethod = method1;
		}

		private ThrowableMethods()
		{
		}
	}

	public SuppressionHelper()
	{
	}

	public void addSuppressed(Throwable throwable, Throwable throwable1)
	{
		try
		{
			Intrinsics.checkNotNullParameter(throwable, "cause");
			Intrinsics.checkNotNullParameter(throwable1, "exception");
			Method method = ThrowableMethods.addSuppressedMethod;
			if (method != null)
			{
				method.invoke(throwable, new Object[] {
					throwable1
				});
			}
		}
		 catch (Throwable e)
        {
            // Checked exceptions from invoke, such as InvocationTargetException wrapping the real
            // failure, leave here undeclared through rethrow.
            throw rethrow(e);
        }
	}

    public RandomSource createStrategy()
    {
        return new DefaultRandomSource();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
