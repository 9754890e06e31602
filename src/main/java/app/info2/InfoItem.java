package app.info2;

/**
 * A unit that shows a named value from the battery state.
 */
public interface InfoItem extends Unit {
}
