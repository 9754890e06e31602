package app.ids;

/**
 * Text related id.
 */
abstract public class TextIds {

    /**
     * A compile-time constant, so it is inlined into any code that uses it.
     */
    public static final int TEXT_ONE = 2131493045;
}
