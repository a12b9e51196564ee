package co.valmera.app.ui.common.bottomSheet;

/** One row of a bottom-sheet menu: its title, icon and the action it stands for. */
public class MyBottomSheetDTO {
    private final String title;
    private final int icon;
    private final int action;

    public MyBottomSheetDTO(String title, int icon, int action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getAction() {
        return action;
    }
}
