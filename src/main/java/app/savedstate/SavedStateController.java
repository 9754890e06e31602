/*
 * Ties a SavedStateOwner's lifecycle to a SavedStateRegistry that it creates. performAttach must
 * run while the lifecycle is still INITIALIZED; performRestore attaches first if needed and must
 * run before the owner reaches STARTED, and performSave hands the outgoing bundle to the registry.
 * Instances come from create or the Companion, which check the owner for null.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import app.kotlin.DefaultConstructorMarker;
import app.kotlin.Intrinsics;

public final class SavedStateController
{

    public static final Companion Companion = new Companion(null);
    private final SavedStateRegistry savedStateRegistryController;
    private final SavedStateOwner owner;
    private boolean restored;


    /**
     * Throws when called after initialization; otherwise it gives the lifecycle a Recreator for
     * the owner, attaches the registry, and sets restored so performRestore does not attach a
     * second time.
     */
    public void performAttach()
    {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED)
        {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else
        {
            lifecycle.a(new Recreator(owner));
            savedStateRegistryController.performAttach(lifecycle);
            restored = true;
            return;
        }
    }

    /**
     * Example: a restore in CREATED passes the bundle on, while one in STARTED or RESUMED throws
     * with the current state in the message.
     */
    public void performRestore(Bundle bundle)
    {
        if (!restored)
        {
            performAttach();
        }
        Lifecycle lifecycle = owner.getLifecycle();
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED))
        {
            savedStateRegistryController.f(bundle);
        } else
        {
            String s = (new StringBuilder()).append("performRestore cannot be called when owner is ").append(lifecycle.getCurrentState()).toString();
            throw new IllegalStateException(s.toString());
        }
    }

    public void performSave(Bundle bundle)
    {
        Intrinsics.checkNotNullParameter(bundle, "outBundle");
        savedStateRegistryController.g(bundle);
    }

    /**
     * The marker overload only delegates, letting Companion reach the private constructor.
     */
    public SavedStateController(SavedStateOwner owner, DefaultConstructorMarker marker)
    {
        this(owner);
    }

    private SavedStateController(SavedStateOwner owner)
    {
        this.owner = owner;
        savedStateRegistryController = new SavedStateRegistry();
    }

    public static SavedStateController create(SavedStateOwner owner) {
        return Companion.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistryController()
    {
        return savedStateRegistryController;
    }


        public static final class Companion
        {

            public final SavedStateController create(SavedStateOwner savedStateOwner)
        {
            Intrinsics.checkNotNullParameter(savedStateOwner, "owner");
            return new SavedStateController(savedStateOwner, null);
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }

        private Companion()
        {
        }
    }

}
