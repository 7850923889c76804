package widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list popup window a menu popup shows its items in.
 */
public class MenuPopupWindow extends ListPopupWindow {

    public MenuPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
