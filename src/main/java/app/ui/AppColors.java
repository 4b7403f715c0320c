/*
 * Re-exports colour resource ids from com.fenriria.energysdk.R, so code in app.ui can use
 * AppColors.x without importing that R. The values are ids, not colours: resolve them through a
 * Context or Resources before painting. Each field has the same name as its resource, so renaming
 * a resource means renaming the field here as well, or compilation fails.
 */
package app.ui;

import com.fenriria.energysdk.R;

/**
 * Colour resource ids of the widget's three themes and the message type bars.
 */
public final class AppColors {
    public static final int color_alabaster = R.color.color_alabaster;
    public static final int color_crusta = R.color.color_crusta;
    public static final int color_crusta_2 = R.color.color_crusta_2;
    public static final int color_ebony_clay = R.color.color_ebony_clay;
    public static final int color_ebony_clay_2 = R.color.color_ebony_clay_2;
    public static final int color_gallery = R.color.color_gallery;
    public static final int color_gray = R.color.color_gray;
    public static final int color_koromiko = R.color.color_koromiko;
    public static final int color_limed_spruce = R.color.color_limed_spruce;
    public static final int color_mine_shaft = R.color.color_mine_shaft;
    public static final int color_mirage = R.color.color_mirage;
    public static final int color_mirage2 = R.color.color_mirage2;
    public static final int color_neon_carrot = R.color.color_neon_carrot;
    public static final int color_pampas = R.color.color_pampas;
    public static final int color_river_bed = R.color.color_river_bed;
    public static final int color_roman = R.color.color_roman;
    public static final int color_scorpion = R.color.color_scorpion;
    public static final int color_transparent = R.color.color_transparent;
    public static final int color_tundora = R.color.color_tundora;
    /**
     * The six color_type_* entries are the message type bar colours; this class holds no mapping
     * from a message type to one of them.
     */
    public static final int color_type_billing = R.color.color_type_billing;
    public static final int color_type_warning = R.color.color_type_warning;
    public static final int color_type_billed = R.color.color_type_billed;
    public static final int color_type_outage = R.color.color_type_outage;
    public static final int color_type_sentoutage = R.color.color_type_sentoutage;
    public static final int color_type_notioutage = R.color.color_type_notioutage;
}
