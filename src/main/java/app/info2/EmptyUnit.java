/*
 * Placeholder unit with a null title and icon 0.
 */
package app.info2;

public class EmptyUnit implements Unit {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getIcon() {
        return 0;
    }

}
