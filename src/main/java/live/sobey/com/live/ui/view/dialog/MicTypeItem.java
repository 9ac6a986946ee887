package live.sobey.com.live.ui.view.dialog;

/**
 * One row of the microphone menu: its name, icon and whether it is the chosen one.
 */
public class MicTypeItem {

    private final String name;
    private final int iconRes;
    private boolean selected;
    private int textColor;

    public MicTypeItem(String name, int iconRes, boolean selected) {
        this.name = name;
        this.iconRes = iconRes;
        this.selected = selected;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    String getName() {
        return name;
    }

    int getIconRes() {
        return iconRes;
    }

    int getTextColor() {
        return textColor;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
