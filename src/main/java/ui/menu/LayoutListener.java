package ui.menu;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Layout listener on a popup's anchor; kind says what owner is. Kind 1: a StandardMenuPopup,
 * kept on its anchor: moved after each layout, closed once the anchor is no longer shown.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Object owner;
    private final int kind;

    public LayoutListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        switch (this.kind) {
            case 1:
                StandardMenuPopup menuPopup = (StandardMenuPopup) this.owner;
                if (menuPopup.isShowing()) {
                    View anchor = menuPopup.anchorView;
                    if (anchor == null || !anchor.isShown()) {
                        menuPopup.dismiss();
                    } else {
                        menuPopup.popup.show();
                    }
                }
                break;
        }
    }
}
