/*
 * A resource id from com.fenriria.energysdk.R; load the typeface from it through a Context.
 */
package app.ui;

import com.fenriria.energysdk.R;

/**
 * Font resource ids; db_ozone_x is the widget's font.
 */
public final class FontRes {
    public static final int db_ozone_x = R.font.db_ozone_x;
}
