/*
 * Attaches a SavedStateOwner to a view as a tag, keyed by TagIds.viewTreeOwnerTagId.
 */
package app.savedstate;

import android.view.View;

import app.kotlin.Intrinsics;

public abstract class ViewTreeOwners
{

    public static void set(View view, SavedStateOwner owner)
    {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(TagIds.viewTreeOwnerTagId, owner);
    }
}
