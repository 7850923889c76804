package ui.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A popup presenting a menu. A click on an item with a submenu opens the submenu; a click on any
 * other item closes the popup.
 */
public abstract class MenuPopup implements AdapterView.OnItemClickListener {
    // Where the popup's show/hide transitions start from, or null.
    public Rect epicenterBounds;

    public abstract void addMenu(MenuBuilder menuBuilder);

    public abstract void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing);

    public abstract boolean isShowing();

    public abstract boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder);

    public abstract void dismiss();

    public abstract void show();

    public abstract boolean isFilterable();

    public abstract ListView getListView();

    public abstract void setCallback(Callback callback);

    public abstract void setAdapterForceShowIcon(boolean forceShowIcon);

    public abstract void setAnchorView(View view);

    public abstract void setShowTitle(boolean showTitle);

    public abstract void setHorizontalOffset(int horizontalOffset);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setVerticalOffset(int verticalOffset);

    public abstract void updateAdapter();

    public abstract void setGravity(int gravity);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuBuilder.Item item = (MenuBuilder.Item) parent.getItemAtPosition(position);
        if (item.subMenu == null || !onSubMenuSelected(item.subMenu)) {
            dismiss();
        }
    }

    // Width of the widest row, each measured unbounded, but at most maxWidth.
    public static int measureContentWidth(ListAdapter adapter, Context context, int maxWidth) {
        FrameLayout parent = new FrameLayout(context);
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            row.measure(unbounded, unbounded);
            width = Math.max(width, row.getMeasuredWidth());
        }
        return Math.min(width, maxWidth);
    }

    // True when a visible item has an icon, so the rows keep room for icons.
    public static boolean shouldPreserveIconSpacing(MenuBuilder menuBuilder) {
        for (MenuBuilder.Item item : menuBuilder.visibleItems()) {
            if (item.icon != null) {
                return true;
            }
        }
        return false;
    }
}
