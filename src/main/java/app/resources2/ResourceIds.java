/*
 * Holds one integer constant, assigned once in a static initializer.
 */
package app.resources2;

public abstract class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2130969540;
    }

}
