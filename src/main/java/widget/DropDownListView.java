package widget;

import android.content.Context;
import android.widget.ListView;

/**
 * The list a ListPopupWindow shows its items in, styled as a drop-down list.
 */
public class DropDownListView extends ListView {

    public DropDownListView(Context context) {
        super(context, null, android.R.attr.dropDownListViewStyle);
    }
}
