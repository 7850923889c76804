package ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A menu: its items, its header title and the popups presenting it. Closing the menu closes
 * every popup presenting it.
 */
public class MenuBuilder {
    public final ArrayList<Item> items = new ArrayList<>();
    public CharSequence headerTitle;
    final ArrayList<MenuPopup> presenters = new ArrayList<>();
    private boolean closing;

    public void addMenuPresenter(MenuPopup presenter, Context context) {
        this.presenters.add(presenter);
    }

    public boolean hasVisibleItems() {
        return !visibleItems().isEmpty();
    }

    public final void close(boolean allMenusAreClosing) {
        // A popup closing because of this close closes the menu again; that inner call does nothing.
        if (this.closing) {
            return;
        }
        this.closing = true;
        for (MenuPopup presenter : this.presenters) {
            presenter.onCloseMenu(this, allMenusAreClosing);
        }
        this.closing = false;
    }

    ArrayList<Item> visibleItems() {
        ArrayList<Item> visible = new ArrayList<>();
        for (Item item : this.items) {
            if (item.visible) {
                visible.add(item);
            }
        }
        return visible;
    }

    /** One entry of a menu; a hidden one is not shown. An item with a subMenu opens it. */
    public static class Item {
        public CharSequence title;
        public Drawable icon;
        public boolean visible = true;
        public SubMenuBuilder subMenu;

        public Item(CharSequence title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }
    }
}
