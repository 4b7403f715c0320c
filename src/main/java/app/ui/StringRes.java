/*
 * A resource id from com.fenriria.energysdk.R; Context.getString turns it into text.
 */
package app.ui;

import com.fenriria.energysdk.R;

/**
 * String resource ids.
 */
public final class StringRes {
    public static final int text_due_date = R.string.text_due_date;
}
