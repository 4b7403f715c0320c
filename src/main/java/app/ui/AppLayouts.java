/*
 * Re-exports layout ids from com.fenriria.energysdk.R under the same names, for inflating the
 * widget, the code screen, the input dialog and the message sheet rows.
 */
package app.ui;

import com.fenriria.energysdk.R;

/**
 * Layout resource ids used by the widget, the code screen and the message adapters.
 */
public final class AppLayouts {
    public static final int activity_show_qr_code = R.layout.activity_show_qr_code;
    public static final int layout_widget_full = R.layout.layout_widget_full;
    public static final int user_input_dialog_box = R.layout.user_input_dialog_box;
    public static final int bottom_sheet_messaging = R.layout.bottom_sheet_messaging;
    public static final int layout_item_messaging_detail = R.layout.layout_item_messaging_detail;
    public static final int layout_item_messaging_main = R.layout.layout_item_messaging_main;
}
