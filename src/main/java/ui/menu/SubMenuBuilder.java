package ui.menu;

/**
 * The menu an item opens.
 */
public class SubMenuBuilder extends MenuBuilder {
}
