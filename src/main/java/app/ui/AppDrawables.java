/*
 * Re-exports drawable ids from com.fenriria.energysdk.R under the same names; they are ids to pass
 * to setBackgroundResource or getDrawable, not drawables themselves.
 */
package app.ui;

import com.fenriria.energysdk.R;

/**
 * Drawable resource ids: header backgrounds, button shapes, code icons and footer logos.
 */
public final class AppDrawables {
    /**
     * bg_* entries are shape backgrounds; the ic_* entries that follow are icons, header images
     * and logos.
     */
    public static final int bg_circle_white = R.drawable.bg_circle_white;
    public static final int bg_circle_orange = R.drawable.bg_circle_orange;
    public static final int bg_corner_white = R.drawable.bg_corner_white;
    public static final int bg_corner_orange = R.drawable.bg_corner_orange;
    public static final int bg_corner_mirage2 = R.drawable.bg_corner_mirage2;
    public static final int bg_dark_stroke_white = R.drawable.bg_dark_stroke_white;
    public static final int bg_white_solid_stroke_red = R.drawable.bg_white_solid_stroke_red;
    public static final int ic_barcode_white = R.drawable.ic_barcode_white;
    public static final int ic_qrcode_white = R.drawable.ic_qrcode_white;
    /**
     * One header background per theme, numbered 1 to 3 in their names.
     */
    public static final int ic_home_header_bg_1mea = R.drawable.ic_home_header_bg_1mea;
    public static final int ic_home_header_bg_2light = R.drawable.ic_home_header_bg_2light;
    public static final int ic_home_header_bg_3dark = R.drawable.ic_home_header_bg_3dark;
    public static final int ic_logo_footer_org_black = R.drawable.ic_logo_footer_org_black;
    public static final int ic_logo_footer_org_white = R.drawable.ic_logo_footer_org_white;
}
