package app.info2;

import java.util.List;

/**
 * A titled folder of units. Nested groups get this group as their parent, so the picker can step
 * back up the tree.
 */
public class UnitGroup implements Unit {

    private String title;
    private int icon;
    private List<Unit> items;
    private UnitGroup parent;

    public UnitGroup(String title, int icon, List<Unit> items, boolean nested) {
        this.title = title;
        this.icon = icon;
        this.items = items;
        for (Unit item : items) {
            if (item instanceof UnitGroup)
                ((UnitGroup) item).parent = this;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    public List<Unit> getItems() {
        return items;
    }

    public UnitGroup getParent() {
        return parent;
    }
}
