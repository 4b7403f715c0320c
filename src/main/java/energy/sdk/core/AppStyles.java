/*
 * Re-exports the two bottom sheet theme style ids from the library's R class as constants.
 */
package energy.sdk.core;

import com.fenriria.energysdk.R;

/**
 * Style resource ids: the themes of the message bottom sheet, light and dark.
 */
public final class AppStyles {
    public static final int AppBottomSheetDialogTheme = R.style.AppBottomSheetDialogTheme;
    public static final int AppBottomSheetDialogDarkTheme = R.style.AppBottomSheetDialogDarkTheme;
}
