package widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * A list of items in a popup window dropped down from an anchor view. The list view is built on
 * the first show() and kept until dismissed; a show() while showing moves and resizes the window.
 */
public class ListPopupWindow {
    private final Context mContext;
    public final PopupWindow mPopup;
    private ListAdapter mAdapter;
    public DropDownListView mDropDownList;
    public View mDropDownAnchorView;
    public int mDropDownGravity;
    public int mDropDownHorizontalOffset;
    private int mDropDownVerticalOffset;
    private int mDropDownWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    // A modal popup takes the focus, so its list gets the keys.
    public boolean mModal;
    public Rect mEpicenterBounds;
    // Told when an item of the list is clicked.
    public AdapterView.OnItemClickListener mDropdownListener;

    public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this.mContext = context;
        this.mPopup = new PopupWindow(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        this.mAdapter = adapter;
        if (this.mDropDownList != null) {
            this.mDropDownList.setAdapter(adapter);
        }
    }

    // Sets the window width so the list inside gets the given width, the background's padding
    // added around it.
    public void setContentWidth(int width) {
        Drawable background = this.mPopup.getBackground();
        if (background != null) {
            Rect padding = new Rect();
            background.getPadding(padding);
            width += padding.left + padding.right;
        }
        this.mDropDownWidth = width;
    }

    public int getVerticalOffset() {
        return this.mDropDownVerticalOffset;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.mDropDownVerticalOffset = verticalOffset;
    }

    public void show() {
        if (this.mDropDownList == null) {
            DropDownListView list = new DropDownListView(this.mContext);
            list.setFocusable(this.mModal);
            list.setFocusableInTouchMode(this.mModal);
            list.setOnItemClickListener(this.mDropdownListener);
            list.setAdapter(this.mAdapter);
            this.mDropDownList = list;
            this.mPopup.setContentView(list);
        }
        this.mPopup.setWidth(this.mDropDownWidth);
        this.mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (this.mPopup.isShowing()) {
            // -1 keeps the width and height just set.
            this.mPopup.update(this.mDropDownAnchorView, this.mDropDownHorizontalOffset, this.mDropDownVerticalOffset, -1, -1);
        } else {
            this.mPopup.setEpicenterBounds(this.mEpicenterBounds);
            this.mPopup.showAsDropDown(this.mDropDownAnchorView, this.mDropDownHorizontalOffset, this.mDropDownVerticalOffset, this.mDropDownGravity);
        }
    }

    public void dismiss() {
        this.mPopup.dismiss();
    }
}
