/*
 * A resource id from com.fenriria.energysdk.R, not a pixel size; resolve it through Resources.
 */
package app.ui;

import com.fenriria.energysdk.R;

/**
 * Dimension resource ids; text_size_tiny is the dialogs' text size.
 */
public final class DimenRes {
    public static final int text_size_tiny = R.dimen.text_size_tiny;
}
