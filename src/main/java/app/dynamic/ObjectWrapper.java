/*
 * Binder interface for the IObjectWrapper descriptor; the nested stub turns an IBinder into an
 * ObjectWrapper, returning the in-process object when the binder holds one and a proxy otherwise.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BaseStub;

public interface ObjectWrapper
	extends IInterface
{

	public static abstract class ObjectWrapperStub extends BaseStub
		implements ObjectWrapper
	{

		/**
		 * A null binder gives null; the descriptor queried here must equal the one passed to
		 * BaseStub below.
		 */
		public static ObjectWrapper asInterface(IBinder ibinder)
		{
			if (ibinder == null)
			{
				return null;
			} else
			{
				IInterface iinterface = ibinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
				if (iinterface instanceof ObjectWrapper)
				{
					return (ObjectWrapper)iinterface;
				} else
				{
					return new ObjectWrapperProxy(ibinder);
				}
			}
		}

		public ObjectWrapperStub()
		{
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}
	}

}
