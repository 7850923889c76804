/*
 * Shows a MenuBuilder as a single-level dropdown list in a MenuPopupWindow anchored to a view.
 * show registers this object as the popup's dismiss and key listener and adds layout and attach
 * listeners to the anchor. It measures the content width once and can add the menu's header title
 * as a non-selectable header row. Choosing a submenu opens it in a new SubMenuPopupHelper placed
 * from this popup's offsets, and the close listener is handed to that helper. After onDismiss sets
 * dismissed, isShowing reports false and show throws, so a dismissed instance cannot be shown
 * again.
 */
package ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import widget.DropDownListView;
import widget.ListPopupWindow;
import widget.MenuPopupWindow;

public final class StandardMenuPopup extends MenuPopup implements PopupWindow.OnDismissListener, View.OnKeyListener {
    /**
     * Called at the end of onDismiss; handed over and cleared here when a submenu opens.
     */
    public CloseListener closeListener;
    /**
     * The anchor captured by show; its listeners are later removed from this view even if
     * setAnchorView has since changed anchor.
     */
    public View anchorView;
    public Callback callback;
    /**
     * The observer the layout listener was added to, kept so onDismiss can remove the listener;
     * null means none is registered.
     */
    public ViewTreeObserver treeObserver;
    public boolean dismissed;
    /**
     * Caches contentWidth across shows; updateAdapter clears it so the next show measures again.
     */
    public boolean widthMeasured;
    public int contentWidth;
    public boolean showTitle;
    public final LayoutListener layoutListener = new LayoutListener(this, 1);
    public final AttachListener attachListener = new AttachListener(this, 1);
    public int dropDownGravity = 0;
    public final Context context;
    public final MenuBuilder menu;
    public final boolean overflowMenu;
    public final MenuAdapter adapter;
    public final int defStyleAttr;
    /**
     * Upper bound for the measured width: the larger of half the screen width and a dimension
     * resource. For example, a 1080 px wide screen gives at least 540.
     */
    public final int popupWidth;
    public View anchor;
    public final MenuPopupWindow popup;

    /**
     * Registers itself as a presenter on the menu so the builder can report close and submenu
     * events here.
     */
    public StandardMenuPopup(int defStyleAttr, Context context, View anchor, MenuBuilder menuBuilder, boolean overflowMenu) {
        this.context = context;
        this.menu = menuBuilder;
        this.overflowMenu = overflowMenu;
        this.adapter = new MenuAdapter(menuBuilder, LayoutInflater.from(context), overflowMenu, 2131427347);
        this.defStyleAttr = defStyleAttr;
        Resources resources = context.getResources();
        this.popupWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(2131099671));
        this.anchor = anchor;
        this.popup = new MenuPopupWindow(context, null, defStyleAttr);
        menuBuilder.addMenuPresenter(this, context);
    }

    @Override
    public final void addMenu(MenuBuilder menuBuilder) {
    }

    /**
     * Reacts only to its own menu; close calls for any other builder are ignored.
     */
    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        if (menuBuilder == this.menu) {
            dismiss();
            Callback callback = this.callback;
            if (callback != null) {
                callback.onCloseMenu(menuBuilder, allMenusAreClosing);
            }
        }
    }

    @Override
    public final boolean isShowing() {
        // A dismissed instance reports false even if the underlying window still reports showing.
        return !this.dismissed && this.popup.mPopup.isShowing();
    }

    /**
     * Returns false for a submenu with no visible items, or when the helper has no anchor view. In
     * both cases the callback is not told about the submenu.
     */
    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
        if (subMenuBuilder.hasVisibleItems()) {
            View anchorView = this.anchorView;
            Context context = this.context;
            boolean overflowMenu = this.overflowMenu;
            int defStyleAttr = this.defStyleAttr;
            SubMenuPopupHelper subMenuPopupHelper = new SubMenuPopupHelper(defStyleAttr, context, anchorView, subMenuBuilder, overflowMenu);
            subMenuPopupHelper.callback = this.callback;
            MenuPopup menuPopup = subMenuPopupHelper.popup;
            if (menuPopup != null) {
                menuPopup.setCallback(subMenuPopupHelper.callback);
            }
            boolean shouldPreserveIconSpacing = MenuPopup.shouldPreserveIconSpacing(subMenuBuilder);
            subMenuPopupHelper.forceShowIcon = shouldPreserveIconSpacing;
            MenuPopup menuPopup2 = subMenuPopupHelper.popup;
            if (menuPopup2 != null) {
                menuPopup2.setAdapterForceShowIcon(shouldPreserveIconSpacing);
            }
            // Moves the close listener to the submenu helper so this popup's onDismiss no longer
            // calls it.
            subMenuPopupHelper.closeListener = this.closeListener;
            this.closeListener = null;
            this.menu.close(false);
            ListPopupWindow listPopupWindow = this.popup;
            // The submenu reuses this popup's offsets. For a right-aligned gravity and a 200 px
            // anchor, an offset of 10 becomes 210.
            int horizontalOffset = listPopupWindow.mDropDownHorizontalOffset;
            int verticalOffset = listPopupWindow.getVerticalOffset();
            int gravity = this.dropDownGravity;
            View view = this.anchor;
            // right-aligned: open the submenu from the anchor's right edge
            if ((Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                horizontalOffset += this.anchor.getWidth();
            }
            if (!subMenuPopupHelper.isShowing()) {
                if (subMenuPopupHelper.anchorView == null) {
                    return false;
                }
                // The helper is only shown if it is not already showing.
                subMenuPopupHelper.showAt(horizontalOffset, verticalOffset, true, true);
            }
            Callback callback = this.callback;
            if (callback != null) {
                callback.onOpenSubMenu(subMenuBuilder);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void dismiss() {
        // Only dismisses the window while isShowing is true, so repeated calls do nothing.
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    @Override
    public final void show() {
        View view;
        if (isShowing()) {
            return;
        }
        // Reached only when not showing; a dismissed instance or a null anchor goes to the
        // exception below.
        if (!this.dismissed && (view = this.anchor) != null) {
            this.anchorView = view;
            ListPopupWindow listPopupWindow = this.popup;
            listPopupWindow.mPopup.setOnDismissListener(this);
            listPopupWindow.mDropdownListener = this;
            listPopupWindow.mModal = true;
            listPopupWindow.mPopup.setFocusable(true);
            View view2 = this.anchorView;
            // The global layout listener is added only when no observer is held, which is true on
            // the first show; the attach listener is added on every pass.
            boolean firstObserver = this.treeObserver == null;
            ViewTreeObserver viewTreeObserver = view2.getViewTreeObserver();
            this.treeObserver = viewTreeObserver;
            if (firstObserver) {
                viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
            }
            view2.addOnAttachStateChangeListener(this.attachListener);
            listPopupWindow.mDropDownAnchorView = view2;
            listPopupWindow.mDropDownGravity = this.dropDownGravity;
            // Measured once and capped at popupWidth, then reused until updateAdapter resets
            // widthMeasured.
            if (!this.widthMeasured) {
                this.contentWidth = MenuPopup.measureContentWidth(this.adapter, this.context, this.popupWidth);
                this.widthMeasured = true;
            }
            listPopupWindow.setContentWidth(this.contentWidth);
            // The popup does not interact with the soft keyboard.
            listPopupWindow.mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            Rect rect = this.epicenterBounds;
            // Copies the epicenter rectangle so later changes to epicenterBounds do not alter the
            // shown popup.
            listPopupWindow.mEpicenterBounds = rect != null ? new Rect(rect) : null;
            // show runs here before the list view is read for the key listener and header, and
            // again after setAdapter.
            listPopupWindow.show();
            DropDownListView listView = listPopupWindow.mDropDownList;
            listView.setOnKeyListener(this);
            // The header row is added only when showTitle is set and the menu has a title; it is
            // disabled and registered as non-selectable.
            if (this.showTitle) {
                MenuBuilder menuBuilder = this.menu;
                if (menuBuilder.headerTitle != null) {
                    FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(2131427346, listView, false);
                    TextView textView = (TextView) frameLayout.findViewById(android.R.id.title);
                    if (textView != null) {
                        textView.setText(menuBuilder.headerTitle);
                    }
                    frameLayout.setEnabled(false);
                    listView.addHeaderView(frameLayout, null, false);
                }
            }
            listPopupWindow.setAdapter(this.adapter);
            listPopupWindow.show();
            return;
        }
        throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
    }

    @Override
    public final boolean isFilterable() {
        return false;
    }

    @Override
    public final DropDownListView getListView() {
        return this.popup.mDropDownList;
    }

    @Override
    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void setAdapterForceShowIcon(boolean forceShowIcon) {
        this.adapter.forceShowIcon = forceShowIcon;
    }

    @Override
    public final void setAnchorView(View view) {
        this.anchor = view;
    }

    @Override
    public final void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public final void setHorizontalOffset(int horizontalOffset) {
        this.popup.mDropDownHorizontalOffset = horizontalOffset;
    }

    @Override
    public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        // The listener must be a CloseListener; any other OnDismissListener fails the cast with
        // ClassCastException.
        this.closeListener = (CloseListener) onDismissListener;
    }

    @Override
    public final void setVerticalOffset(int verticalOffset) {
        this.popup.setVerticalOffset(verticalOffset);
    }

    /**
     * Forces the next show to measure the width again and tells the adapter its items changed.
     */
    @Override
    public final void updateAdapter() {
        this.widthMeasured = false;
        MenuAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDismiss() {
        // Sets dismissed first so isShowing is already false while the menu closes and listeners
        // are removed.
        this.dismissed = true;
        this.menu.close(true);
        ViewTreeObserver viewTreeObserver = this.treeObserver;
        if (viewTreeObserver != null) {
            // A dead observer is replaced by the anchor view's current one before removal, because
            // Android throws IllegalStateException on calls to a dead ViewTreeObserver.
            if (!viewTreeObserver.isAlive()) {
                this.treeObserver = this.anchorView.getViewTreeObserver();
            }
            this.treeObserver.removeGlobalOnLayoutListener(this.layoutListener);
            this.treeObserver = null;
        }
        this.anchorView.removeOnAttachStateChangeListener(this.attachListener);
        CloseListener closeListener = this.closeListener;
        if (closeListener != null) {
            closeListener.onDismiss();
        }
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // menu key released
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public final void setGravity(int gravity) {
        this.dropDownGravity = gravity;
    }
}
