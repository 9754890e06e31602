/*
 * Holds fixed integer menu identifiers as public constants; the abstract class is not
 * instantiated.
 */
package app.ids;

/**
 * Menu id.
 */
abstract public class MenuIds {

    public static final int MENU_ONE = 2131296975;
    public static final int MENU_TWO = 2131296976;

}
