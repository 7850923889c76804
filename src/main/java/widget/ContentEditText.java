package widget;

import android.content.Context;
import android.widget.EditText;

/**
 * An EditText that input methods commit content to (see CallbackDispatcher.commitContent).
 */
public class ContentEditText extends EditText {

    public ContentEditText(Context context) {
        super(context);
    }
}
