package ui.menu;

import android.widget.PopupWindow;

/**
 * Told when a menu popup closes. A popup that opens a submenu hands its CloseListener on to the
 * submenu, so the listener hears of the close of the last menu shown.
 */
public interface CloseListener extends PopupWindow.OnDismissListener {
}
