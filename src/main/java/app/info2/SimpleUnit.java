/*
 * Unit whose title and icon are fixed by the constructor; UnitSections uses it with icon 0 as the
 * first entry of item lists.
 */
package app.info2;

public class SimpleUnit implements Unit {

    private String title;
    private int icon;

    public SimpleUnit(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIcon() {
        return icon;
    }

}
