package app.popup;

/**
 * What a FormatChooserDialog shows: a tag for event tracking, a title, the items and the selected
 * index. The dialog writes the chosen index back, so getValue gives the latest choice.
 */
public class FormatOptions {
    private final String tag;
    private final String title;
    private final String[] items;
    private int selected;

    public FormatOptions(String tag, String title, String[] items, int selected) {
        this.tag = tag;
        this.title = title;
        this.items = items;
        this.selected = selected;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String[] getItems() {
        return items;
    }

    public int getSelected() {
        return selected;
    }

    void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * The selected item's text, or null when the index is outside the items.
     */
    public String getValue() {
        return selected >= 0 && selected < items.length ? items[selected] : null;
    }
}
