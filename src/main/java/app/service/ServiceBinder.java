/*
 * Process-wide singleton that binds and unbinds Android services and tracks the connections it has
 * bound. Binding first skips target packages whose application flags have the tested bit set,
 * then, unless the connection is a SelfManagedConnection, records it in connections before binding
 * and removes it again when binding fails or throws. unbind uses that record to unbind the stored
 * connection and forget it, or passes an untracked connection straight to the platform. Both
 * public bind methods go through bindInternal; only bindWithFlags can pass an executor.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import com.google.android.gms.common.util.PlatformVersion;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import internal.Checks;
import internal.SelfManagedConnection;

import wrappers.PackageManagerProvider;

public class ServiceBinder
{
	private static final Object lock = new Object();
	private static volatile ServiceBinder instance;
	
	/**
	 * Double-checked locking: instance is volatile, so a thread that sees it non-null sees a fully
	 * built object, and the lock is only taken while it is still null.
	 */
	public static ServiceBinder getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					instance = new ServiceBinder();
				}
			}
		}
		ServiceBinder current = instance;
		Checks.checkNotNull(current);
		return current;
	}
	private ServiceBinder() { }
	
	/**
	 * Each connection is stored as both key and value, so putIfAbsent shows whether that
	 * connection is already tracked.
	 */
	public final ConcurrentHashMap connections = new ConcurrentHashMap();
	
	/**
	 * Errors from unbinding a connection the platform does not know are swallowed, so unbind does
	 * not fail because of them.
	 */
	private static void unbindQuietly(Context context, ServiceConnection connection)
	{
		try
		{
			context.unbindService(connection);
		}
		catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) { }
	}
	
	private final boolean bindInternal(Context context, String callerName, Intent intent, ServiceConnection connection, int flags, boolean isTrace, Executor executor)
	{
		ComponentName componentName = intent.getComponent();
		// Only intents naming an explicit component get the package flag check; a package that is
		// not found does not block binding.
		if (componentName != null)
		{
			String packageName = componentName.getPackageName();
			"com.google.android.gms".equals(packageName);
			try
			{
				// do not bind to packages in the stopped state
				if ((PackageManagerProvider.get(context).getApplicationInfo(packageName, 0).flags & 2097152) != 0) return false;
			}
			catch (PackageManager.NameNotFoundException ignored) {}
		}

		boolean bound;
		if (needsTracking(connection))
		{
			ServiceConnection oldConnection = (ServiceConnection)connections.putIfAbsent(connection, connection);
			if (oldConnection != null && connection != oldConnection)
			{
				String action = intent.getAction();
				String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", connection, callerName, action);
			}
			// The entry added above is rolled back if the bind call throws or returns false, so
			// only successful binds stay tracked.
			try
			{
				bound = bindServiceCompat(context, intent, connection, flags, executor);
			}
			catch (Throwable e)
			{
				connections.remove(connection, connection);
				throw e;
			}
			if (!bound)
			{
				connections.remove(connection, connection);
			}
		}
		else
		{
			bound = bindServiceCompat(context, intent, connection, flags, executor);
		}
		return bound;
	}
	private static boolean needsTracking(ServiceConnection connection)
	{
		return !(connection instanceof SelfManagedConnection);
	}
	private static final boolean bindServiceCompat(Context context, Intent intent, ServiceConnection connection, int flags, Executor executor)
	{
		// The executor overload of bindService exists from Android Q on; on older platforms, or
		// with no executor, the classic overload is used.
		if (PlatformVersion.isAtLeastQ() && executor != null)
		{
			return context.bindService(intent, flags, executor, connection);
		}
		else
		{
			return context.bindService(intent, connection, flags);
		}
	}
	public boolean bind(Context context, Intent intent, ServiceConnection connection, int flags)
	{
		// Uses the context's class name as the caller name and passes no executor.
		return bindInternal(context, context.getClass().getName(), intent, connection, flags, true, null);
	}

	public void unbind(Context context, ServiceConnection connection)
	{
		// A tracked connection is unbound through its stored entry, and the entry is removed even
		// if that throws; untracked connections, or tracked ones not in the map, go straight to
		// the platform.
		if (needsTracking(connection) && connections.containsKey(connection))
		{
			try
			{
				unbindQuietly(context, (ServiceConnection)connections.get(connection));
			}
			finally
			{
				connections.remove(connection);
			}
			return;
		}
		unbindQuietly(context, connection);
	}
	/**
	 * Same as bind, but the caller name is given explicitly and an optional executor is passed on.
	 */
	public final boolean bindWithFlags(Context context, String callerName, Intent intent, ServiceConnection connection, int bindFlags, Executor executor)
	{
		return bindInternal(context, callerName, intent, connection, bindFlags, true, executor);
	}
}
