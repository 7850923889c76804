/*
 * Robolectric tests of StandardMenuPopup cover showing, refreshing, dismissing, opening a submenu,
 * closing with the menu key, and misuse. Each test builds a menu with menu(), then wraps it with
 * popup(), which records callback and dismiss-listener calls, in order, into the shared events
 * list. idle() drains the main looper so that posted layout finishes before rows are read.
 */
package ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardMenuPopupTest {
    /**
     * Tests compare this whole list, so the order of entries matters. JUnit makes a new instance
     * for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private View anchor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        anchor = new View(activity);
        // The 200-pixel width is the source of the submenu's expected horizontal offset of 200 in
        // the END-gravity test.
        root.addView(anchor, new FrameLayout.LayoutParams(200, 50));
        activity.setContentView(root);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic type lets a SubMenuBuilder come back as a SubMenuBuilder, so it can be assigned
     * as an item's subMenu.
     */
    private static <T extends MenuBuilder> T menu(T menu, String header, String... titles) {
        menu.headerTitle = header;
        for (String title : titles) {
            menu.items.add(new MenuBuilder.Item(title, null));
        }
        return menu;
    }

    private StandardMenuPopup popup(MenuBuilder menu, View anchorView) {
        StandardMenuPopup popup = new StandardMenuPopup(0, activity, anchorView, menu, false);
        popup.setCallback(new Callback() {
            @Override
            public void onCloseMenu(MenuBuilder closed, boolean all) {
                events.add("close " + closed.headerTitle + " " + all);
            }

            @Override
            public void onOpenSubMenu(SubMenuBuilder subMenu) {
                events.add("open " + subMenu.headerTitle);
            }
        });
        // The cast sets the lambda's target type to CloseListener.
        popup.setOnDismissListener((CloseListener) () -> events.add("dismissed"));
        // With the title shown, the tests expect row 0 to be a disabled header that holds
        // headerTitle.
        popup.setShowTitle(true);
        return popup;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void showListsVisibleItemsUnderHeaderTitle() {
        MenuBuilder menu = menu(new MenuBuilder(), "Menu", "Open", "Hidden", "Share");
        menu.items.get(1).visible = false;
        StandardMenuPopup popup = popup(menu, anchor);
        popup.show();
        // Rows exist only after the posted layout runs.
        idle();

        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Menu", text(list.getChildAt(0)));
        assertFalse(list.getChildAt(0).isEnabled());
        // Three rows are the header, "Open" and "Share"; the invisible "Hidden" item is skipped.
        assertEquals(3, list.getChildCount());
        assertEquals("Open", text(list.getChildAt(1)));
        assertEquals("Share", text(list.getChildAt(2)));
        assertEquals(popup.contentWidth, popup.popup.mPopup.getWidth());

        // updateAdapter shows items added since
        menu.items.get(1).visible = true;
        popup.updateAdapter();
        idle();
        // Four rows are now the header plus all three items, with "Hidden" back in its place at
        // row 2.
        assertEquals(4, list.getChildCount());
        assertEquals("Hidden", text(list.getChildAt(2)));
    }

    @Test
    public void dismissTellsCallbackThenCloseListener() {
        StandardMenuPopup popup = popup(menu(new MenuBuilder(), "Menu", "Open"), anchor);
        popup.show();
        popup.dismiss();

        assertFalse(popup.isShowing());
        assertFalse(popup.popup.mPopup.isShowing());
        // The callback hears the close, with all set to true, before the dismiss listener runs.
        assertEquals(Arrays.asList("close Menu true", "dismissed"), events);
    }

    @Test
    public void subMenuOpensAtAnchorRightEdgeAndTakesCloseListener() {
        MenuBuilder menu = menu(new MenuBuilder(), "Menu", "Open", "More");
        SubMenuBuilder sub = menu(new SubMenuBuilder(), "More", "Inner");
        menu.items.get(1).subMenu = sub;
        StandardMenuPopup popup = popup(menu, anchor);
        // With END gravity, the submenu is expected to be offset by the anchor's width, which is
        // 200.
        popup.setGravity(Gravity.END);
        popup.show();

        assertTrue(popup.onSubMenuSelected(sub));
        idle();
        assertFalse(popup.isShowing());
        // The parent closes with all set to false and gives no "dismissed" event; the submenu's
        // opening is reported next.
        assertEquals(Arrays.asList("close Menu false", "open More"), events);
        // The submenu's popup is reached as the first presenter registered on sub.
        StandardMenuPopup subPopup = (StandardMenuPopup) sub.presenters.get(0);
        assertTrue(subPopup.isShowing());
        assertEquals(200, subPopup.popup.mDropDownHorizontalOffset);
        ListView list = subPopup.getListView();
        assertEquals("More", text(list.getChildAt(0)));
        assertEquals("Inner", text(list.getChildAt(1)));

        subPopup.dismiss();
        // "dismissed" now comes from the submenu popup, so the close listener was carried over to
        // it.
        assertEquals(Arrays.asList("close Menu false", "open More", "close More true", "dismissed"), events);
    }

    @Test
    public void menuKeyReleaseDismisses() {
        StandardMenuPopup popup = popup(menu(new MenuBuilder(), "Menu", "Open"), anchor);
        popup.show();
        idle();
        ListView list = popup.getListView();
        // Key events reach the list only once it has focus.
        assertTrue(list.requestFocus());

        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Pressing the key alone leaves the popup open; only the release closes it.
        assertTrue(popup.isShowing());
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertFalse(popup.isShowing());
    }

    @Test
    public void showThrowsAfterDismissOrWithoutAnchor() {
        StandardMenuPopup popup = popup(menu(new MenuBuilder(), "Menu", "Open"), anchor);
        popup.show();
        popup.dismiss();
        assertThrows(IllegalStateException.class, popup::show);
        // An empty menu with a null anchor also fails to show.
        assertThrows(IllegalStateException.class, popup(new MenuBuilder(), null)::show);
    }
}
