package help;

/**
 * One help entry: a title and its text.
 */
public class DescriptionItem {

    public final String title;
    public final String text;

    public DescriptionItem(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
