/*
 * Holds the view tag key under which ViewTreeOwners stores a SavedStateOwner.
 */
package app.savedstate;

public abstract class TagIds
{
    public static final int viewTreeOwnerTagId;

    static
    {
        viewTreeOwnerTagId = 2131297175;
    }
}
