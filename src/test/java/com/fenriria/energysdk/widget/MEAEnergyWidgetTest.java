/*
 * Robolectric tests that drive MEAEnergyWidget inside a plain host Activity, against an
 * EnergyServer started for each test. load() calls loadContract and blocks in await(), which polls
 * up to 500 times, sleeping 10 ms and idling the main looper each round so queued callbacks run.
 * The RequestListener records "ok" or the error array in results. The dialog helpers find new
 * dialogs through ShadowDialog.getLatestDialog, compared with the dialog seen before, and item()
 * waits for RecyclerView rows to be laid out. The tests cover the bill view, the chart series, the
 * code screens, outage reporting and its cancellation from three places, theming, and
 * DialogHelper's callbacks.
 */
package com.fenriria.energysdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriria.energysdk.activity.ShowQrCodeActivity;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import app.api.DecimalValueFormatter;
import app.api.FlexibleValueFormatter;
import app.api.RequestListener;
import app.ui.AppColors;
import app.ui.AppDrawables;
import app.ui.DimenRes;
import app.ui.ViewIds;
import energy.api.AppConfig;
import energy.api.EnergyApiClient;
import energy.stub.EnergyServer;
import energy.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The widget in a host activity, loading from the stand-in energy server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MEAEnergyWidgetTest {
    /**
     * Contract number loaded by most tests; the expected texts below, such as the price
     * "1,234.50", are what the widget must show for the server's answer to it.
     */
    private static final String CA = "0200012345";
    /**
     * Expected Y values of both chart series in amount mode, in order.
     */
    private static final float[] AMOUNTS = {980.25f, 1104f, 1310.75f, 1422.1f, 1234.5f};
    /**
     * The same for unit mode; the count must match AMOUNTS.
     */
    private static final float[] UNITS = {210, 236, 274, 295, 259};

    private EnergyServer server;
    private ActivityController<Activity> host;
    private MEAEnergyWidget widget;
    /**
     * Filled by load's listener: "ok" on success, the JSONArray on error.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Both singletons are reset so keys, user code or a client from an earlier test do not
        // leak in; setCaAndClientCode then configures the fresh config.
        AppConfig.instance = null;
        EnergyApiClient.instance = null;
        AppConfig.getInstance().setCaAndClientCode("api-key", "client-code");
        // The server is started and installed before the host and widget are built.
        server = EnergyServer.start();
        server.install();
        // setup() takes the host through create, start and resume, so the widget is attached to a
        // live window.
        host = Robolectric.buildActivity(Activity.class).setup();
        widget = new MEAEnergyWidget(host.get(), null);
        host.get().setContentView(widget);
    }

    @After
    public void tearDown() throws Exception {
        // The host is destroyed before the server stops.
        host.destroy();
        server.shutdown();
    }

    private void load(String ca) {
        // Cleared first, so results.get(0) always belongs to this load; the first callback ends
        // the wait.
        results.clear();
        widget.loadContract(ca, new RequestListener() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(JSONArray errors) {
                results.add(errors);
            }
        });
        await(() -> !results.isEmpty());
    }

    private static void await(BooleanSupplier done) {
        // At most about five seconds. Each round sleeps so that work off the main thread can
        // finish, then idles the main looper so posted callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // A condition that is still false after the last round fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a dialog other than the last one seen to show. */
    private static <T extends Dialog> T nextDialog() {
        // The dialog that is latest at call time is treated as already seen.
        Dialog before = ShadowDialog.getLatestDialog();
        return nextDialogAfter(before);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T nextDialogAfter(Dialog before) {
        // Waits until the latest dialog is a different object and is showing.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Unchecked cast: a dialog of another class fails at the caller's assignment.
        return (T) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // A standard AlertDialog keeps its message text in android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a dialog button and returns the dialog shown next. */
    private static <T extends Dialog> T press(AlertDialog dialog, int button) {
        // The pressed dialog is passed as the one already seen, so the next other dialog that
        // shows is returned.
        dialog.getButton(button).performClick();
        return nextDialogAfter(dialog);
    }

    private static View item(RecyclerView list, int position) {
        // A view holder exists only after layout, so this waits for it; a position that is never
        // bound fails the await.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int cancelVisibility(RecyclerView list) {
        // Visibility of the cancel control on the first row; VISIBLE means the row's report can
        // still be cancelled.
        return item(list, 0).findViewById(ViewIds.tv_cancel).getVisibility();
    }

    private static RecyclerView sheetList(Dialog sheet) {
        return sheet.findViewById(ViewIds.recyclerView);
    }

    private static String title(Dialog sheet) {
        return ((TextView) sheet.findViewById(ViewIds.text_title)).getText().toString();
    }

    private int color(int id) {
        return ContextCompat.getColor(host.get(), id);
    }

    private void assertSeries(float[] values, Class<?> formatter) {
        // Index 0 of the combined chart's line and bar data. Both must hold the same values within
        // 0.001, and only the line's formatter class is checked.
        LineDataSet line = widget.chart.getData().getLineData().getDataSets().get(0);
        BarDataSet bars = widget.chart.getData().getBarData().getDataSets().get(0);
        assertEquals(values.length, line.getEntryCount());
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], line.getEntryForIndex(i).getY(), 0.001f);
            assertEquals(values[i], bars.getEntryForIndex(i).getY(), 0.001f);
        }
        assertTrue(formatter.isInstance(line.getValueFormatter()));
    }

    /** Reports an outage with a number through the dialog; the strip then holds it, cancellable. */
    private void reportOutage() {
        // Row count before reporting, so the wait below sees exactly one new row.
        int before = widget.historyAdapter.getItemCount();
        widget.powerFailureButton.performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.userInputDialog)).setText(" 0812345678 ");
        AlertDialog reply = press(input, DialogInterface.BUTTON_POSITIVE);
        // The number was typed with surrounding spaces; the reply must quote it trimmed.
        assertEquals("Outage report for " + CA + " received; we will call 0812345678", message(reply));
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the reply is closed, the strip must gain one row whose cancel control is visible.
        await(() -> widget.historyAdapter.getItemCount() == before + 1);
        assertEquals(View.VISIBLE, cancelVisibility(widget.recyclerView));
    }

    @Test
    public void loadContractShowsBillChartAndMessages() {
        load(CA);
        assertEquals("ok", results.get(0));
        assertEquals(CA, widget.meterNumberText.getText().toString());
        assertEquals("1,234.50", widget.priceText.getText().toString());
        assertEquals("ชำระภายใน 15/07/67", widget.deadlineText.getText().toString());
        assertTrue(widget.barCodeButton.isEnabled() && widget.qrCodeButton.isEnabled());
        assertSeries(AMOUNTS, DecimalValueFormatter.class);
        // The label at x=0 comes from the X axis's own value formatter.
        assertEquals("ก.พ.", widget.chart.getXAxis().getValueFormatter().getFormattedValue(0));
        assertEquals(View.VISIBLE, widget.reportAllText.getVisibility());
        assertEquals(View.GONE, widget.noMessagingLayout.getVisibility());
        assertEquals(4, widget.historyAdapter.getItemCount());
        TextView firstTitle = item(widget.recyclerView, 0).findViewById(ViewIds.tv_title);
        assertEquals("Payment due soon", firstTitle.getText().toString());
    }

    @Test
    public void zeroAmountDisablesCodesAndEmptyHistoryClearsChart() {
        // A second CA is loaded after a good one. Its answer must leave no deadline, disable both
        // code buttons, clear the chart and show the empty state, yet outage reporting stays
        // enabled.
        load(CA);
        load("0200099999");
        assertEquals("ok", results.get(0));
        assertEquals("-", widget.deadlineText.getText().toString());
        assertFalse(widget.barCodeButton.isEnabled() || widget.qrCodeButton.isEnabled());
        assertTrue(widget.powerFailureButton.isEnabled());
        assertNull(widget.chart.getData());
        assertEquals(View.VISIBLE, widget.noMessagingLayout.getVisibility());
        assertEquals(View.GONE, widget.reportAllText.getVisibility());
        assertEquals(View.GONE, widget.recyclerView.getVisibility());
    }

    @Test
    public void errorCancelsLoadsAndResetsDisplay() throws Exception {
        // The second CA is answered with an error, which must reset every field the first load
        // filled.
        load(CA);
        load("0299999999");
        // Extra idling and a 200 ms wait give any late callback from either load a chance to
        // arrive, so a size of 1 shows only the error was reported.
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        // The error array's first object carries the title "UNKNOWN_CA".
        assertEquals("UNKNOWN_CA", ((JSONArray) results.get(0)).getJSONObject(0).getString("title"));
        assertEquals("-", widget.meterNumberText.getText().toString());
        assertEquals("-", widget.priceText.getText().toString());
        assertEquals("-", widget.deadlineText.getText().toString());
        // Unlike the zero-amount case, the outage button is disabled too, and the chart mode
        // switch is made INVISIBLE rather than GONE.
        assertFalse(widget.barCodeButton.isEnabled() || widget.qrCodeButton.isEnabled() || widget.powerFailureButton.isEnabled());
        assertEquals(View.INVISIBLE, widget.chartModeLayout.getVisibility());
        assertEquals(View.GONE, widget.reportAllText.getVisibility());
    }

    @Test
    public void chartButtonsRedrawWithTheirSeries() {
        load(CA);
        // unitChartMode follows the button, and the redraw swaps the formatter to
        // FlexibleValueFormatter.
        widget.unitChartButton.performClick();
        assertTrue(widget.unitChartMode);
        assertSeries(UNITS, FlexibleValueFormatter.class);
        // Switching back restores the amount series and its formatter.
        widget.amountChartButton.performClick();
        assertSeries(AMOUNTS, DecimalValueFormatter.class);
    }

    @Test
    public void codeButtonsOpenTheCodeScreen() throws Exception {
        load(CA);
        // Each code button starts ShowQrCodeActivity; the intent it sent is replayed into a real
        // build of that screen.
        widget.qrCodeButton.performClick();
        Intent qr = shadowOf(host.get()).getNextStartedActivity();
        // try-with-resources closes the controller, tearing the screen down before the next one is
        // built.
        try (ActivityController<ShowQrCodeActivity> screen = Robolectric.buildActivity(ShowQrCodeActivity.class, qr).setup()) {
            // The QR image is decoded back and compared with the expected payload, and the code
            // text under it stays hidden.
            assertEquals("|099400016480100\n020001234500000\n240715\n123450", decode(screen.get().qrImage));
            assertEquals(View.INVISIBLE, screen.get().codeText.getVisibility());
            assertEquals("Scan with a banking app to pay this bill", screen.get().hintText.getText().toString());
        }
        widget.barCodeButton.performClick();
        Intent bar = shadowOf(host.get()).getNextStartedActivity();
        try (ActivityController<ShowQrCodeActivity> screen = Robolectric.buildActivity(ShowQrCodeActivity.class, bar).setup()) {
            // The bar code carries the CA itself, which is also shown as text.
            assertEquals(CA, decode(screen.get().qrImage));
            assertEquals(CA, screen.get().codeText.getText().toString());
            assertEquals("Show this bar code at a payment counter", screen.get().hintText.getText().toString());
        }
    }

    private static String decode(ImageView image) throws Exception {
        // Copies the ARGB pixels into an array; ZXing binarizes them and detects the format, and
        // decode throws if no code is found.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void powerFailureWithBlankNumberPromptsThenRefreshesStrip() {
        load(CA);
        widget.powerFailureButton.performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no saved user code, the field starts empty, and confirming it shows a prompt
        // instead of sending.
        assertEquals("", ((EditText) input.findViewById(ViewIds.userInputDialog)).getText().toString());
        AlertDialog prompt = press(input, DialogInterface.BUTTON_POSITIVE);
        assertEquals("กรุณากรอกหมายเลขโทรศัพท์", message(prompt));
        // The strip is hidden and the empty state shown by hand, so the await below can only pass
        // if closing the prompt reloads and shows the strip again.
        widget.hideRecyclerView();
        widget.showNoMessaging();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> widget.recyclerView.getVisibility() == View.VISIBLE && widget.noMessagingLayout.getVisibility() == View.GONE);
    }

    @Test
    public void powerFailureWithNumberSendsItAndSavesIt() {
        // Set before loading, so the dialog opens pre-filled with it.
        AppConfig.getInstance().setUserCode("0899999999");
        load(CA);
        widget.powerFailureButton.performClick();
        EditText field = ShadowDialog.getLatestDialog().findViewById(ViewIds.userInputDialog);
        assertEquals("0899999999", field.getText().toString());
        // That first dialog is closed unused; reportOutage opens a fresh one.
        ShadowDialog.getLatestDialog().dismiss();
        reportOutage();
        // A successful report replaces the saved code with the new, trimmed number.
        assertEquals("0812345678", AppConfig.getInstance().getUserCode());
    }

    @Test
    public void reportAllShowsHistoryAndItemTapShowsOneMessage() {
        load(CA);
        // The history sheet lists the same four items as the strip.
        widget.reportAllText.performClick();
        Dialog sheet = nextDialog();
        assertEquals("รายการแจ้งเตือน", title(sheet));
        assertEquals(4, sheetList(sheet).getAdapter().getItemCount());
        sheet.findViewById(ViewIds.imageView_close).performClick();
        // Closing runs through the looper; afterwards the widget must have dropped its
        // messageAdapter.
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        assertNull(widget.messageAdapter);

        item(widget.recyclerView, 0).performClick();
        // The closed history sheet is still the latest dialog, so it is passed as the one already
        // seen.
        Dialog one = nextDialogAfter(sheet);
        assertEquals("แจ้งเตือน", title(one));
        // A tapped strip row opens a sheet holding only that message.
        assertEquals(1, sheetList(one).getAdapter().getItemCount());
        TextView shown = item(sheetList(one), 0).findViewById(ViewIds.tv_title);
        assertEquals("Payment due soon", shown.getText().toString());
    }

    @Test
    public void cancelOnStripConfirmsSendsAndRefreshes() {
        load(CA);
        reportOutage();
        // Cancelling from the strip first asks for confirmation; confirming sends the cancel and
        // shows the server's reply.
        item(widget.recyclerView, 0).findViewById(ViewIds.tv_cancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ยืนยันการยกเลิกแจ้งไฟฟ้าดับ", message(confirm));
        AlertDialog reply = press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Outage report for " + CA + " cancelled", message(reply));
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the reply is closed, the reloaded strip shows the report without a cancel control.
        await(() -> cancelVisibility(widget.recyclerView) == View.GONE);
    }

    @Test
    public void cancelInOneMessageSheetClosesItAndRefreshesStrip() {
        load(CA);
        reportOutage();
        item(widget.recyclerView, 0).performClick();
        Dialog single = ShadowDialog.getLatestDialog();
        // Cancelling inside the one-message sheet leads to the confirmation dialog; confirming and
        // closing the reply must also close the sheet.
        item(sheetList(single), 0).findViewById(ViewIds.tv_cancel).performClick();
        AlertDialog reply = press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Outage report for " + CA + " cancelled", message(reply));
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !single.isShowing() && cancelVisibility(widget.recyclerView) == View.GONE);
    }

    @Test
    public void cancelInHistorySheetReloadsItAndRefreshesStripOnClose() {
        load(CA);
        reportOutage();
        widget.reportAllText.performClick();
        Dialog list = nextDialog();
        item(sheetList(list), 0).findViewById(ViewIds.tv_cancel).performClick();
        AlertDialog reply = press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Inside the history sheet, the cancel reloads the sheet's own rows while the sheet stays
        // open.
        await(() -> cancelVisibility(sheetList(list)) == View.GONE);
        assertTrue(list.isShowing());
        // The strip keeps its outdated cancel control until the sheet is closed, and only then
        // reloads.
        assertEquals(View.VISIBLE, cancelVisibility(widget.recyclerView));
        list.findViewById(ViewIds.imageView_close).performClick();
        await(() -> cancelVisibility(widget.recyclerView) == View.GONE);
    }

    @Test
    public void setThemeRestylesWidgetAndSheet() {
        load(CA);
        // Theme 2 must switch the header, history background, price colour, logo, chart labels and
        // chart buttons to the resources asserted here.
        widget.setTheme(2);
        assertEquals(AppDrawables.ic_home_header_bg_3dark, shadowOf(widget.headerLayout.getBackground()).getCreatedFromResId());
        assertEquals(color(AppColors.color_mirage), ((ColorDrawable) widget.historyLayout.getBackground()).getColor());
        assertEquals(color(AppColors.color_crusta), widget.priceText.getCurrentTextColor());
        assertEquals(AppDrawables.ic_logo_footer_org_white, shadowOf(widget.logoImage.getDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, widget.chart.getXAxis().getTextColor());
        assertEquals(color(AppColors.color_ebony_clay_2), widget.amountChartButton.getCurrentTextColor());
        // Rows rebind after the theme change, so the card colour is awaited rather than read at
        // once.
        await(() -> ((CardView) item(widget.recyclerView, 0).findViewById(ViewIds.cardView))
                .getCardBackgroundColor().getDefaultColor() == color(AppColors.color_river_bed));
        widget.reportAllText.performClick();
        Dialog sheet = nextDialog();
        // A sheet opened after the change must use the same theme.
        assertEquals(Color.WHITE, ((TextView) sheet.findViewById(ViewIds.text_title)).getCurrentTextColor());
        sheet.dismiss();

        // Themes 1 and 0 are each checked by a few sample views.
        widget.setTheme(1);
        assertEquals(AppDrawables.bg_corner_orange, shadowOf(widget.powerFailureButton.getBackground()).getCreatedFromResId());
        assertEquals(color(AppColors.color_neon_carrot), widget.meterNumberText.getCurrentTextColor());
        widget.setTheme(0);
        assertEquals(Color.WHITE, widget.priceText.getCurrentTextColor());
        assertEquals(color(AppColors.color_crusta), widget.amountChartButton.getCurrentTextColor());
        // After three theme changes the strip must still have one item decoration, so decorations
        // do not pile up.
        assertEquals(1, widget.recyclerView.getItemDecorationCount());
    }

    @Test
    public void dialogHelperDialogsCallBackOnlyOnConfirm() {
        // An array, so the lambdas can count confirmations.
        int[] confirmed = {0};
        DialogHelper.showDisconnectDialog(host.get(), () -> confirmed[0]++);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(android.R.id.message);
        // The message text uses the text_size_tiny dimension, within half a pixel.
        assertEquals(host.get().getResources().getDimension(DimenRes.text_size_tiny), text.getTextSize(), 0.5f);
        // The negative button closes the dialog without calling back.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(0, confirmed[0]);

        // A second disconnect dialog, confirmed with the positive button, must call back exactly
        // once.
        DialogHelper.showDisconnectDialog(host.get(), () -> confirmed[0]++);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, confirmed[0]);

        DialogHelper.showMessageDialog(host.get(), "Server message", () -> confirmed[0]++);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Server message", message(dialog));
        // The message dialog's button both closes it and calls back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(2, confirmed[0]);
    }
}
