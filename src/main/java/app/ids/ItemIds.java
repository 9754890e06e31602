/*
 * Holds fixed integer item identifiers as public constants; the abstract class is not
 * instantiated.
 */
package app.ids;

/**
 * Item id.
 */
abstract public class ItemIds {

    public static final int ITEM_ONE = 2131230905;
    public static final int ITEM_TWO = 2131230906;
    public static final int ITEM_THREE = 2131230907;
}
