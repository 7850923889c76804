package ui.menu;

import android.view.View;

/**
 * Attach listener on a popup's anchor; kind says what owner is. Kind 1: a StandardMenuPopup,
 * closed when its anchor leaves the window.
 */
public class AttachListener implements View.OnAttachStateChangeListener {
    private final Object owner;
    private final int kind;

    public AttachListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 1:
                ((StandardMenuPopup) this.owner).dismiss();
                break;
        }
    }
}
