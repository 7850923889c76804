package ui.menu;

/**
 * Told by a menu popup when its menu closes and when it opens a submenu.
 */
public interface Callback {

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    void onOpenSubMenu(SubMenuBuilder subMenu);
}
