package ui.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The visible items of a menu as list rows, each inflated from the item layout and showing the
 * item's icon and title.
 */
public class MenuAdapter extends BaseAdapter {
    private final MenuBuilder menu;
    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    // Keeps the icon's room on items without an icon, so all titles line up.
    public boolean forceShowIcon;

    // overflowMenu: nothing here is shown as an action, so an overflow list holds every item.
    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean overflowMenu, int itemLayoutRes) {
        this.menu = menu;
        this.inflater = inflater;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getCount() {
        return this.menu.visibleItems().size();
    }

    @Override
    public MenuBuilder.Item getItem(int position) {
        return this.menu.visibleItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : this.inflater.inflate(this.itemLayoutRes, parent, false);
        MenuBuilder.Item item = getItem(position);
        ((TextView) view.findViewById(android.R.id.title)).setText(item.title);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        icon.setImageDrawable(item.icon);
        icon.setVisibility(item.icon != null ? View.VISIBLE : this.forceShowIcon ? View.INVISIBLE : View.GONE);
        return view;
    }
}
