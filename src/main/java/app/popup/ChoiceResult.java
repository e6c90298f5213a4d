/*
 * Immutable pair of the picked index and its text, built only inside this package; value is null
 * when the index falls outside the items.
 */
package app.popup;

/**
 * The item picked in a FormatChooserDialog.
 */
public class ChoiceResult {
    private final int selectedIndex;
    private final String value;

    ChoiceResult(int selectedIndex, String value) {
        this.selectedIndex = selectedIndex;
        this.value = value;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getValue() {
        return value;
    }
}
