package app.info2;

/**
 * An entry of the unit picker: a selectable unit, a group, a header or a spacer.
 */
public interface Unit {

    CharSequence getTitle();

    int getIcon();
}
