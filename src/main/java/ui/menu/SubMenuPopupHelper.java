package ui.menu;

import android.content.Context;
import android.view.View;

/**
 * Shows a submenu in its own popup, made on the first showAt() and anchored to anchorView.
 */
public class SubMenuPopupHelper {
    private final int defStyleAttr;
    private final Context context;
    public View anchorView;
    private final MenuBuilder menu;
    private final boolean overflowMenu;
    public Callback callback;
    public boolean forceShowIcon;
    // Told when the submenu's popup closes.
    public CloseListener closeListener;
    public MenuPopup popup;

    public SubMenuPopupHelper(int defStyleAttr, Context context, View anchorView, MenuBuilder menu, boolean overflowMenu) {
        this.defStyleAttr = defStyleAttr;
        this.context = context;
        this.anchorView = anchorView;
        this.menu = menu;
        this.overflowMenu = overflowMenu;
    }

    public boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    // Shows the popup; with useOffsets it is moved by (x, y) from the anchor.
    public void showAt(int x, int y, boolean useOffsets, boolean showTitle) {
        if (this.popup == null) {
            this.popup = new StandardMenuPopup(this.defStyleAttr, this.context, this.anchorView, this.menu, this.overflowMenu);
            this.popup.setCallback(this.callback);
            this.popup.setAdapterForceShowIcon(this.forceShowIcon);
        }
        this.popup.setOnDismissListener(this.closeListener);
        this.popup.setShowTitle(showTitle);
        if (useOffsets) {
            this.popup.setHorizontalOffset(x);
            this.popup.setVerticalOffset(y);
        }
        this.popup.show();
    }
}
