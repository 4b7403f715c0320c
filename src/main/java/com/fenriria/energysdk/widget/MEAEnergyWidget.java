/*
 * Custom Android view that shows one contract's bill summary, a monthly consumption chart and a
 * strip of messages, and lets the user send or cancel outage notifications. loadContract clears
 * the three response fields and starts three requests at once. Each success callback stores its
 * response and calls applyBill, which fills the views only once all three responses are present
 * and then reports success to the listener. A failed request goes to handleError, which cancels
 * the three loaders, passes the errors on and resets the display. While a bottom sheet of messages
 * is open, messageAdapter is non-null, so later loads update that sheet instead of opening
 * another. themeMode picks one of three colour schemes.
 */
package com.fenriria.energysdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenriria.energysdk.activity.ShowQrCodeActivity;

import app.ui.AppColors;
import app.ui.DimenRes;
import app.ui.AppDrawables;
import app.ui.FontRes;
import app.ui.AppLayouts;
import energy.sdk.core.AppStyles;
import app.ui.ViewIds;
import energy.api.AppConfig;
import energy.api.ConsumptionRequest;
import energy.api.ConsumptionRequest.ConsumptionType;
import energy.api.MessageRequest;
import energy.api.OutageRequest;
import energy.api.QrCodeRequest;
import energy.api.callback.ArrayObjectCallback;
import energy.api.callback.JsonArrayCallback;
import app.api.ApiResponses;
import app.api.DecimalValueFormatter;
import app.api.FlexibleValueFormatter;
import app.api.RequestListener;
import com.energy.app.model.Message;
import app.ui.messaging.DetailAdapter;
import app.ui.messaging.MainAdapter;
import app.ui.messaging.PageIndicatorDecoration;
import energy.util.DialogHelper;
import energy.util.EnergyFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * หน้าจอหลักของ SDK แบบปกติ
 */
public class MEAEnergyWidget extends FrameLayout {

    // ─── Layout Views ──────────────────────────────────────────────────────────

    public ConstraintLayout headerLayout;
    public ConstraintLayout contentBottomLayout;
    public TextView titleMeterNumber;
    public TextView meterNumberText;
    public TextView priceText;
    public TextView unitPriceText;
    public TextView deadlineText;
    public TextView scanText;
    /**
     * Opens ShowQrCodeActivity with barCodeValue. applyBill enables it, then disables it again
     * when the bill amount is zero, and clearDisplay disables it after an error.
     */
    public ImageButton barCodeButton;
    public ImageButton qrCodeButton;
    /**
     * Opens a dialog that asks for a user code and sends an outage notification for
     * contractNumber. Stays disabled until applyBill completes and again after clearDisplay.
     */
    public Button powerFailureButton;

    public ConstraintLayout historyLayout;
    /**
     * Bar and line chart that both draw the same series. setupChart styles it once, and drawChart
     * replaces its data on each mode switch.
     */
    public CombinedChart chart;
    /**
     * Holds the unit and amount buttons. clearDisplay makes it INVISIBLE, which keeps its space,
     * and applyBill shows it again.
     */
    public LinearLayout chartModeLayout;
    public Button unitChartButton;
    public Button amountChartButton;

    public ConstraintLayout reportLayout;
    /**
     * Horizontal strip fed by historyAdapter. Its page-indicator decoration is removed and added
     * again on every applyTheme.
     */
    public RecyclerView recyclerView;
    public View dividerLine;
    public TextView poweredByText;
    public ImageView logoImage;
    public TextView alertReportText;
    /**
     * Opens the full message history in a bottom sheet. It is hidden when there are no messages
     * and after any error.
     */
    public TextView reportAllText;
    /**
     * Shown in place of the strip when the parsed message list is empty.
     */
    public LinearLayout noMessagingLayout;

    // ─── Loaders ───────────────────────────────────────────────────────────────

    public QrCodeRequest billLoader;
    /**
     * All five request objects are created in initialize. Only billLoader, chartLoader and
     * reportLoader are cancelled by handleError and showError; outageRequest and historyLoader are
     * not.
     */
    public ConsumptionRequest chartLoader;
    public OutageRequest outageRequest;
    public MessageRequest reportLoader;
    /**
     * A separate MessageRequest from reportLoader, used only by loadHistory, so the sheet's
     * history load and the strip's refresh do not share one request object.
     */
    public MessageRequest historyLoader;
    /**
     * Adapter for the main strip. Its cancel click leads to cancelOutage, and its item click opens
     * a sheet holding only that message.
     */
    public MainAdapter historyAdapter;

    // ─── State ─────────────────────────────────────────────────────────────────

    public String barCodeValue = "";
    /**
     * barCodeValue becomes the contract number, and qrCodeValue becomes the bill's qrCodeString
     * with line markers turned into newlines. Both stay empty until applyBill succeeds, so the
     * buttons launched earlier pass empty content.
     */
    public String qrCodeValue = "";

    /**
     * The four lists run in parallel. Index i of each value list and its month list comes from the
     * same consumption item, and unitMonths and amountMonths end up with identical contents.
     */
    public ArrayList<Double> unitValues = new ArrayList<>();
    public ArrayList<Double> amountValues = new ArrayList<>();
    public ArrayList<Integer> unitMonths = new ArrayList<>();
    public ArrayList<Integer> amountMonths = new ArrayList<>();

    /**
     * The last list parsed for the strip. applyTheme passes it to historyAdapter again so the
     * items redraw in the new mode.
     */
    public ArrayList<Message> messageList = new ArrayList<>();

    /**
     * Set by loadContract and null before the first load. Most callbacks check it before use.
     */
    public RequestListener listener;

    /**
     * Values 0 and 1 are light schemes and 2 is dark. A sheet opened with mode 2 also uses the
     * dark bottom-sheet style.
     */
    public int themeMode = 0;
    /**
     * false means the amount series is shown. It decides which mode button is highlighted in
     * updateChartModeButtons.
     */
    public boolean unitChartMode = false;
    /**
     * Hints read from the bill response and passed to ShowQrCodeActivity by both code buttons.
     */
    public String qrCodeHint = "";
    public String barCodeHint = "";
    public String contractNumber = "";

    /**
     * null means that response has not yet arrived for the current contract. loadContract resets
     * all three, so applyBill waits for a fresh set.
     */
    public JSONObject billJson = null;
    public JSONArray consumptionArray = null;
    public JSONArray messageArray = null;

    /**
     * Non-null only while a message sheet is showing. showMessageSheet sets it, and the sheet's
     * dismiss listener clears it.
     */
    public DetailAdapter messageAdapter;

    /**
     * Set to true in the single-message branch of the sheet and in cancelOutageAndMarkDone.
     */
    public boolean outageCancelled = false;

    // ─── Constructor ───────────────────────────────────────────────────────────

    public MEAEnergyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        if (!isInEditMode()) {
            bindViews();
            initialize();
            applyTheme();
        }
    }

    // ─── Inflation ────────────────────────────────────────────────────────────

    public final void inflateLayout() {
        // Passing this as the root attaches the inflated children directly under this FrameLayout.
        inflate(getContext(), AppLayouts.layout_widget_full, this);
    }

    // ─── View Binding ─────────────────────────────────────────────────────────

    public final void bindViews() {
        // Must run after inflateLayout. Each field is resolved once here and reused everywhere
        // afterwards.
        headerLayout = findViewById(ViewIds.layout_energy);
        contentBottomLayout = findViewById(ViewIds.layout_energy_content_bottom);
        titleMeterNumber = findViewById(ViewIds.tv_title_number_meter);
        meterNumberText = findViewById(ViewIds.tv_number_meter);
        priceText = findViewById(ViewIds.tv_price);
        unitPriceText = findViewById(ViewIds.tv_unit_price);
        deadlineText = findViewById(ViewIds.tv_dead_line);
        scanText = findViewById(ViewIds.tv_scan);
        barCodeButton = findViewById(ViewIds.btn_bar_code);
        qrCodeButton = findViewById(ViewIds.btn_qr_code);
        powerFailureButton = findViewById(ViewIds.btn_power_failure);
        historyLayout = findViewById(ViewIds.layout_history);
        chart = findViewById(ViewIds.chart);
        chartModeLayout = findViewById(ViewIds.layout_chart_mode);
        unitChartButton = findViewById(ViewIds.btn_chart_1);
        amountChartButton = findViewById(ViewIds.btn_chart_2);
        reportLayout = findViewById(ViewIds.layout_report);
        recyclerView = findViewById(ViewIds.recyclerView);
        dividerLine = findViewById(ViewIds.view_line);
        poweredByText = findViewById(ViewIds.tv_powered_by);
        logoImage = findViewById(ViewIds.img_logo);
        alertReportText = findViewById(ViewIds.tv_alert_report);
        reportAllText = findViewById(ViewIds.tv_report_all);
        noMessagingLayout = findViewById(ViewIds.layout_no_messaging);
    }

    // ─── Initialization ───────────────────────────────────────────────────────

    public final void initialize() {
        billLoader = new QrCodeRequest();
        chartLoader = new ConsumptionRequest();
        outageRequest = new OutageRequest();
        reportLoader = new MessageRequest();
        historyLoader = new MessageRequest();

        // Sends the bar code content with the flag set to true. Both hints travel with either
        // button, so the activity receives the same extras in both cases.
        barCodeButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ShowQrCodeActivity.class);
            intent.putExtra("BUNDLE_CONTENT", barCodeValue);
            intent.putExtra("BUNDLE_QR_CODE_HINT", qrCodeHint);
            intent.putExtra("BUNDLE_BAR_CODE_HINT", barCodeHint);
            intent.putExtra("BUNDLE_IS_BAR_CODE", true);
            getContext().startActivity(intent);
        });

        // Same as the bar code button except that it sends qrCodeValue with the flag set to false.
        qrCodeButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ShowQrCodeActivity.class);
            intent.putExtra("BUNDLE_CONTENT", qrCodeValue);
            intent.putExtra("BUNDLE_QR_CODE_HINT", qrCodeHint);
            intent.putExtra("BUNDLE_BAR_CODE_HINT", barCodeHint);
            intent.putExtra("BUNDLE_IS_BAR_CODE", false);
            getContext().startActivity(intent);
        });

        // The mode is stored before updateChartModeButtons so the highlight matches the tapped
        // button. With no data, for example before the first load, the chart is cleared instead of
        // drawing empty sets.
        unitChartButton.setOnClickListener(v -> {
            unitChartMode = true;
            updateChartModeButtons();
            if (unitValues.isEmpty()) {
                chart.clear();
            } else {
                drawChart(unitValues, unitMonths, ConsumptionType.UNIT);
            }
        });

        // Mirrors the unit button for the amount series. applyBill triggers this listener to
        // choose the starting view.
        amountChartButton.setOnClickListener(v -> {
            unitChartMode = false;
            updateChartModeButtons();
            if (amountValues.isEmpty()) {
                chart.clear();
            } else {
                drawChart(amountValues, amountMonths, ConsumptionType.AMOUNT);
            }
        });

        // The input is pre-filled with the code stored in AppConfig. On confirm, the input is
        // trimmed. Empty input shows a message dialog whose close callback refreshes the strip;
        // otherwise submitUserCode sends it.
        powerFailureButton.setOnClickListener(v -> {
            // Inflated with a null root because the AlertDialog hosts the view, not this widget.
            View dialogView = LayoutInflater.from(getContext()).inflate(AppLayouts.user_input_dialog_box, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setView(dialogView);

            final EditText dialogInput = dialogView.findViewById(ViewIds.userInputDialog);
            dialogInput.setText(AppConfig.getInstance().getUserCode());

            dialogBuilder.setNegativeButton("ยกเลิก", (dialog, which) -> dialog.dismiss());
            dialogBuilder.setPositiveButton("ยืนยัน", (dialog, which) -> {
                dialog.dismiss();
                if (dialogInput.getText().toString().trim().isEmpty()) {
                    DialogHelper.showMessageDialog(getContext(), "กรุณากรอกหมายเลขโทรศัพท์", this::refreshMessages);
                } else {
                    submitUserCode(dialogInput.getText().toString().trim());
                }
            });

            AlertDialog alertDialog = dialogBuilder.create();
            // getButton returns the dialog's buttons only once they exist, so the colours are set
            // when the dialog is shown.
            alertDialog.setOnShowListener(dialogInterface -> {
                Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negative.setTextColor(Color.BLACK);
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setTextColor(Color.BLACK);
            });

            // show must come first, because button1 (positive) and button2 (negative) are looked
            // up in the window only after it is displayed.
            alertDialog.show();

            Button btn1 = alertDialog.getWindow().findViewById(android.R.id.button1);
            Button btn2 = alertDialog.getWindow().findViewById(android.R.id.button2);
            btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(DimenRes.text_size_tiny));
            btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(DimenRes.text_size_tiny));

            Typeface font = ResourcesCompat.getFont(getContext(), FontRes.db_ozone_x);
            btn1.setTypeface(font);
            btn2.setTypeface(font);
        });

        // Loads the full history and shows it in the message sheet, or updates the sheet if one is
        // already open.
        reportAllText.setOnClickListener(v -> loadHistory());

        // The decoration added here is replaced straight away by applyTheme, which the constructor
        // calls after initialize.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new PageIndicatorDecoration(
                ContextCompat.getColor(getContext(), AppColors.color_gray),
                ContextCompat.getColor(getContext(), AppColors.color_gallery)));

        // A cancel click asks for confirmation before cancelOutage runs. An item click wraps the
        // one message in a list, which takes the sheet's single-message title and branch.
        historyAdapter = new MainAdapter(new MainAdapter.MainClickListener() {
            @Override
            public void onCancelClick(Message detail) {
                DialogHelper.showDisconnectDialog(getContext(), MEAEnergyWidget.this::cancelOutage);
            }

            @Override
            public void onItemClick(Message detail) {
                ArrayList<Message> selectedList = new ArrayList<>();
                selectedList.add(detail);
                showMessageSheet(selectedList, themeMode);
            }
        });
        recyclerView.setAdapter(historyAdapter);

        // Runs last in initialize. It only configures the chart view and sets no data.
        setupChart();
    }

    // ─── Chart Setup ──────────────────────────────────────────────────────────

    public final void setupChart() {
        // Makes the chart static, with no touch, zoom, legend or description. The extra offsets
        // are 50 left, 75 top, 50 right and 0 bottom.
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setExtraOffsets(50, 75, 50, 0);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        // Month labels are drawn above the plot. Their colour is overwritten later by the chart
        // button methods for each theme.
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTypeface(ResourcesCompat.getFont(getContext(), FontRes.db_ozone_x));
        xAxis.setTextSize(16f);

        YAxis leftAxis = chart.getAxisLeft();
        // Both Y axes are hidden. The left axis still sets the value range for data that depends
        // on it, which is the default, so spaceTop adds 20 percent headroom above the tallest
        // value.
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setSpaceTop(20f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        // Bars are drawn before the line, so the line, its circles and its value labels sit on top
        // of the bars.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE});
    }

    // ─── Data Loading ─────────────────────────────────────────────────────────

    public void loadContract(String identifier, RequestListener callback) {
        this.contractNumber = identifier;
        this.listener = callback;
        this.billJson = null;
        this.consumptionArray = null;
        this.messageArray = null;
        loadBill();
        loadConsumption();
        loadDetails();
    }

    /**
     * The three boolean arguments are passed unchanged. A successful object response becomes
     * billJson; an error array goes to handleError, which also cancels the other two loaders.
     */
    public final void loadBill() {
        billLoader.requestQrCodes(contractNumber, true, true, true, new ArrayObjectCallback() {
            @Override
            public void onArrayReceived(JSONArray errors) {
                handleError(errors);
            }

            @Override
            public void onObjectReceived(JSONObject json) {
                billJson = json;
                applyBill();
            }
        });
    }

    public final void loadConsumption() {
        // ConsumptionType.ALL returns items carrying both amount and unit, so one response fills
        // both chart series.
        chartLoader.fetchConsumption(contractNumber, ConsumptionType.ALL, new JsonArrayCallback() {
            @Override
            public void onError(JSONArray errors) {
                handleError(errors);
            }

            @Override
            public void onResult(JSONArray data) {
                consumptionArray = data;
                applyBill();
            }
        });
    }

    public final void loadDetails() {
        // Uses reportLoader, the same object that refreshMessages reuses later for the strip.
        reportLoader.fetchMessages(contractNumber, new JsonArrayCallback() {
            @Override
            public void onError(JSONArray errors) {
                handleError(errors);
            }

            @Override
            public void onResult(JSONArray data) {
                messageArray = data;
                applyBill();
            }
        });
    }

    // Fills the widget once the bill, consumption and message responses have all arrived
    public final void applyBill() {
        // Each response callback lands here, and only the third to arrive gets past the guard. For
        // example, if the bill arrives, then the messages, then consumption, the first two calls
        // return at once and the third fills the widget.
        if (billJson == null || consumptionArray == null || messageArray == null) return;

        try {
            // Enables everything first. A zero amount below turns the two code buttons off again.
            barCodeButton.setEnabled(true);
            qrCodeButton.setEnabled(true);
            powerFailureButton.setEnabled(true);
            chartModeLayout.setVisibility(VISIBLE);

            // getString and getDouble throw JSONException for a missing key. That skips the rest
            // and goes to showError, which clears the display.
            String dueDate = billJson.getString("dueDate");
            double amount = billJson.getDouble("amount");
            String qrCodeString = billJson.getString("qrCodeString");
            qrCodeHint = billJson.getString("qrCodeHint");
            barCodeHint = billJson.getString("barcodeHint");

            // An exact zero amount disables both code buttons and shows "-" as the due date. Any
            // other amount shows the formatted due date.
            if (amount == 0) {
                barCodeButton.setEnabled(false);
                qrCodeButton.setEnabled(false);
                deadlineText.setText("-");
            } else {
                deadlineText.setText(EnergyFormatter.formatDueDate(getContext(), dueDate));
            }

            meterNumberText.setText(contractNumber);
            priceText.setText(EnergyFormatter.formatAmount(getContext(), amount));
            // The bar code carries the contract number itself. In the QR text each "<CR>" becomes
            // a newline, so "A<CR>B" turns into two lines.
            barCodeValue = contractNumber;
            qrCodeValue = qrCodeString.replace("<CR>", "\n");

            // The lists are cleared before refilling so that loading another contract does not add
            // to the previous series. Twelve consumption items produce twelve entries in each of
            // the four lists.
            amountValues.clear();
            amountMonths.clear();
            unitValues.clear();
            unitMonths.clear();
            for (int i = 0; i < consumptionArray.length(); i++) {
                JSONObject item = consumptionArray.getJSONObject(i);
                double amountValue = item.getDouble("amount");
                double unitValue = item.getDouble("unit");
                int month = item.getInt("month");
                amountValues.add(amountValue);
                amountMonths.add(month);
                unitValues.add(unitValue);
                unitMonths.add(month);
            }

            // the amount chart is shown first
            amountChartButton.callOnClick();

            // parseMessages can throw JSONException, which is caught below like the bill parsing
            // errors.
            messageList = EnergyFormatter.parseMessages(messageArray);
            if (messageList.isEmpty()) {
                hideReportAll();
                hideRecyclerView();
                showNoMessaging();
            } else {
                historyAdapter.updateItems(messageList, themeMode);
                showReportAll();
                showRecyclerView();
                hideNoMessaging();
            }
            // Reached only after the bill, chart and strip are all filled.
            listener.onSuccess();
        } catch (JSONException ex) {
            // The exception text is wrapped into an error array for the listener, and the display
            // is reset.
            showError(ex.getMessage());
        }
    }

    // ─── Outage ───────────────────────────────────────────────────────────────

    public final void cancelOutage() {
        outageRequest.cancelOutageNotification(contractNumber, new ArrayObjectCallback() {

            @Override
            public void onArrayReceived(JSONArray errors) {
                if (listener != null) listener.onError(errors);
            }

            @Override
            public void onObjectReceived(JSONObject json) {
                try {
                    DialogHelper.showMessageDialog(getContext(), json.getString("message"), MEAEnergyWidget.this::refreshMessages);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(ApiResponses.buildErrorArray(e.getMessage()));
                }
            }
        });
    }

    /**
     * Sends the same cancellation as cancelOutage. After the message dialog closes, it reloads the
     * history into the open sheet instead of refreshing the strip directly. The sheet calls this
     * when it was opened with more than one message.
     */
    public final void cancelOutageAndMarkDone() {
        outageRequest.cancelOutageNotification(contractNumber, new ArrayObjectCallback() {
            @Override
            public void onArrayReceived(JSONArray errors) {
                if (listener != null) listener.onError(errors);
            }

            @Override
            public void onObjectReceived(JSONObject json) {
                try {
                    DialogHelper.showMessageDialog(getContext(), json.getString("message"), () -> {
                        // outageCancelled is set before loadHistory. The reload reaches
                        // showMessageSheet while the sheet is still open, so it only updates the
                        // list, and the flag makes the later dismissal refresh the main strip.
                        outageCancelled = true;
                        loadHistory();
                    });
                } catch (JSONException e) {
                    if (listener != null) listener.onError(ApiResponses.buildErrorArray(e.getMessage()));
                }
            }
        });
    }

    /**
     * The code is written to AppConfig only after the server accepts it, so the next dialog is
     * pre-filled with the last accepted code. A missing "message" key is reported as an error even
     * though the notification was sent.
     */
    public final void submitUserCode(String submittedCode) {
        outageRequest.sendOutageNotification(contractNumber, submittedCode, new ArrayObjectCallback() {
            @Override
            public void onArrayReceived(JSONArray errors) {
                if (listener != null) listener.onError(errors);
            }

            @Override
            public void onObjectReceived(JSONObject json) {
                try {
                    AppConfig.getInstance().setUserCode(submittedCode);
                    DialogHelper.showMessageDialog(getContext(), json.getString("message"), MEAEnergyWidget.this::refreshMessages);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(ApiResponses.buildErrorArray(e.getMessage()));
                }
            }
        });
    }

    // ─── Messaging History ────────────────────────────────────────────────────

    public final void loadHistory() {
        // Passes 0 as the limit argument. The result goes through parseMessagesOrEmpty and into
        // showMessageSheet with the current themeMode.
        historyLoader.fetchMessagesWithLimit(contractNumber, 0, new JsonArrayCallback() {
            @Override
            public void onError(JSONArray errors) {
                if (listener != null) listener.onError(errors);
            }

            @Override
            public void onResult(JSONArray data) {
                showMessageSheet(DialogHelper.parseMessagesOrEmpty(data, themeMode), themeMode);
            }
        });
    }

    /**
     * Repeats the strip logic from the end of applyBill without touching the bill or the chart. A
     * request error goes to handleError, which resets the whole display.
     */
    public final void refreshMessages() {
        reportLoader.fetchMessages(contractNumber, new JsonArrayCallback() {
            @Override
            public void onError(JSONArray errors) {
                handleError(errors);
            }

            @Override
            public void onResult(JSONArray data) {
                try {
                    messageList = EnergyFormatter.parseMessages(data);
                    if (messageList.isEmpty()) {
                        hideReportAll();
                        hideRecyclerView();
                        showNoMessaging();
                    } else {
                        historyAdapter.updateItems(messageList, themeMode);
                        showReportAll();
                        showRecyclerView();
                        hideNoMessaging();
                    }
                } catch (JSONException e) {
                    listener.onError(ApiResponses.buildErrorArray(e.getMessage()));
                }
            }
        });
    }

    // ─── Chart Drawing ────────────────────────────────────────────────────────

    public final void drawChart(ArrayList<Double> values, ArrayList<Integer> months, ConsumptionType type) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            float value = values.get(i).floatValue();
            barEntries.add(new BarEntry(i, value));
            lineEntries.add(new Entry(i, value));
        }

        BarDataSet barSet = new BarDataSet(barEntries, "");
        barSet.setDrawValues(false);
        // The two colours alternate across bars by index: bar 0 takes the first, bar 1 the second,
        // bar 2 the first again.
        barSet.setColors(
                ContextCompat.getColor(getContext(), AppColors.color_crusta_2),
                ContextCompat.getColor(getContext(), AppColors.color_koromiko));

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(EnergyFormatter.toThaiMonthAbbreviations(months)));
        // Pads the axis by 0.45 beyond the first and last index, so bars 0.7 wide (0.35 each side)
        // fit inside. For twelve values the axis spans -0.45 to 11.45.
        xAxis.setAxisMinimum(barSet.getXMin() - 0.45f);
        xAxis.setAxisMaximum(barSet.getXMax() + 0.45f);

        CombinedData data = new CombinedData();
        BarData barData = new BarData(barSet);
        barData.setBarWidth(0.7f);
        data.setData(barData);

        LineDataSet lineSet = new LineDataSet(lineEntries, "");
        lineSet.setColor(ContextCompat.getColor(getContext(), AppColors.color_roman));
        lineSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineSet.setLineWidth(2f);
        lineSet.setCircleRadius(5f);
        lineSet.setCircleHoleRadius(2.5f);
        lineSet.setFillAlpha(100);
        lineSet.setCircleColor(ContextCompat.getColor(getContext(), AppColors.color_roman));
        lineSet.setCircleHoleColor(Color.WHITE);
        lineSet.setDrawCircles(true);
        lineSet.setDrawCircleHole(false);
        lineSet.setDrawValues(true);
        lineSet.setDrawHighlightIndicators(false);
        lineSet.setValueTextSize(11f);
        lineSet.setValueTextColor(ContextCompat.getColor(getContext(), AppColors.color_roman));
        // The amount series uses DecimalValueFormatter for its value labels, and the unit series
        // uses FlexibleValueFormatter.
        lineSet.setValueFormatter(type == ConsumptionType.AMOUNT ? new DecimalValueFormatter() : new FlexibleValueFormatter());
        data.setData(new LineData(lineSet));

        // Clears the previous data and chart state before the new combined data is set.
        chart.clear();
        chart.setData(data);
    }

    // ─── Message Sheet ────────────────────────────────────────────────────────

    public void showMessageSheet(ArrayList<Message> messages, int mode) {
        if (messageAdapter == null) {
            // outageCancelled belongs to the open sheet. It starts false for each new sheet and is
            // read once, when that sheet is dismissed.
            outageCancelled = false;

            LayoutInflater inflater = LayoutInflater.from(getContext());

            View sheetView = inflater.inflate(AppLayouts.bottom_sheet_messaging, null);
            BottomSheetDialog dialog;
            // Mode 2 picks the dark bottom-sheet style, and any other mode picks the light one.
            if (mode == 2) {
                dialog = new BottomSheetDialog(getContext(), AppStyles.AppBottomSheetDialogDarkTheme);
            } else {
                dialog = new BottomSheetDialog(getContext(), AppStyles.AppBottomSheetDialogTheme);
            }

            dialog.setContentView(sheetView);
            // Clearing messageAdapter lets the next showMessageSheet call build a new sheet. A
            // refresh runs only if a cancellation completed while the sheet was open.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    messageAdapter = null;
                    if (outageCancelled) {
                        refreshMessages();
                    }
                }
            });

            RecyclerView recyclerView = sheetView.findViewById(ViewIds.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // Each item click asks for confirmation before cancelling for contractNumber. The
            // branch below reads the size of the list the sheet was opened with.
            messageAdapter = new DetailAdapter(new DetailAdapter.OnDetailClickListener() {
                @Override
                public void onItemClick(Message detail) {
                    DialogHelper.showDisconnectDialog(getContext(), new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // With a single message, the sheet closes after the confirmation
                            // dialog, and the dismiss listener then refreshes the strip because
                            // outageCancelled is set. With several messages, the sheet stays open
                            // and cancelOutageAndMarkDone reloads the history into it.
                            if (messages.size() == 1) {
                                outageRequest.cancelOutageNotification(contractNumber, new ArrayObjectCallback() {
                                    @Override
                                    public void onArrayReceived(JSONArray errors) {
                                        if (listener != null) listener.onError(errors);
                                    }

                                    @Override
                                    public void onObjectReceived(JSONObject json) {
                                        try {
                                            DialogHelper.showMessageDialog(getContext(), json.getString("message"), () -> {
                                                outageCancelled = true;
                                                dialog.dismiss();
                                            });
                                        } catch (JSONException e) {
                                            if (listener != null) listener.onError(ApiResponses.buildErrorArray(e.getMessage()));
                                        }
                                    }
                                });
                            } else {
                                cancelOutageAndMarkDone();
                            }
                        }
                    });
                }
            });
            recyclerView.setAdapter(messageAdapter);
            messageAdapter.updateItems(messages, mode);

            TextView text = sheetView.findViewById(ViewIds.text_title);
            // dp are turned into pixels as dp times density plus 0.5, truncated, which rounds to
            // the nearest pixel. At density 2.0, 16 dp gives 32, 36 dp gives 72 and 96 dp gives
            // 192.
            final float scale = getContext().getResources().getDisplayMetrics().density;
            int topPadding = (int) (16 * scale + 0.5f);
            int bottomPadding = 0;
            // Zero or one message gets the singular title and 36 dp of bottom padding. Two or more
            // get the list title and 96 dp.
            if (messages.size() <= 1) {
                text.setText("แจ้งเตือน");
                bottomPadding = (int) (36 * scale + 0.5f);
            } else {
                text.setText("รายการแจ้งเตือน");
                bottomPadding = (int) (96 * scale + 0.5f);
            }

            recyclerView.setPadding(0, topPadding, 0, bottomPadding);

            ImageView close = sheetView.findViewById(ViewIds.imageView_close);

            if (mode == 2) {
                text.setTextColor(Color.WHITE);
            } else {
                text.setTextColor(Color.BLACK);
            }

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // After setContentView, the sheet view sits inside the dialog's bottom-sheet
            // container, so the behaviour is taken from its parent. STATE_EXPANDED opens the sheet
            // at full height.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            dialog.show();
        } else {
            messageAdapter.updateItems(messages, mode);
        }
    }

    // ─── Theme ────────────────────────────────────────────────────────────────

    public void setTheme(int mode) {
        // Stored before applyTheme, which reads themeMode. A message sheet that is already open
        // keeps the mode it was opened with.
        themeMode = mode;
        applyTheme();
    }

    /**
     * The three branches set the same views. Mode 0 gives the header buttons translucent white
     * backgrounds (alpha 100), while modes 1 and 2 use orange ones and make the power button
     * opaque (alpha 255).
     */
    public final void applyTheme() {
        if (themeMode == 0) {
            headerLayout.setBackgroundResource(AppDrawables.ic_home_header_bg_1mea);
            contentBottomLayout.setBackgroundColor(ContextCompat.getColor(getContext(), AppColors.color_transparent));
            // The bottom content alpha is 255 in mode 0, 200 in mode 1 and 18 in mode 2, on a 0 to
            // 255 scale.
            contentBottomLayout.getBackground().setAlpha(255);
            historyLayout.setBackgroundColor(Color.WHITE);
            reportLayout.setBackgroundColor(ContextCompat.getColor(getContext(), AppColors.color_alabaster));
            titleMeterNumber.setTextColor(Color.WHITE);
            meterNumberText.setTextColor(Color.WHITE);
            priceText.setTextColor(Color.WHITE);
            unitPriceText.setTextColor(Color.WHITE);
            deadlineText.setTextColor(Color.WHITE);
            scanText.setTextColor(Color.WHITE);
            poweredByText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_scorpion));

            barCodeButton.setBackgroundResource(AppDrawables.bg_circle_white);
            barCodeButton.getBackground().setAlpha(100);
            barCodeButton.setImageResource(AppDrawables.ic_barcode_white);

            qrCodeButton.setBackgroundResource(AppDrawables.bg_circle_white);
            qrCodeButton.getBackground().setAlpha(100);
            qrCodeButton.setImageResource(AppDrawables.ic_qrcode_white);

            powerFailureButton.setTextColor(Color.WHITE);
            powerFailureButton.setBackgroundResource(AppDrawables.bg_corner_white);
            powerFailureButton.getBackground().setAlpha(100);

            logoImage.setImageResource(AppDrawables.ic_logo_footer_org_black);
            alertReportText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_mine_shaft));
            reportAllText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_neon_carrot));
        } else if (themeMode == 1) {
            headerLayout.setBackgroundResource(AppDrawables.ic_home_header_bg_2light);
            contentBottomLayout.setBackgroundColor(ContextCompat.getColor(getContext(), AppColors.color_pampas));
            contentBottomLayout.getBackground().setAlpha(200);
            historyLayout.setBackgroundColor(Color.WHITE);
            reportLayout.setBackgroundColor(ContextCompat.getColor(getContext(), AppColors.color_alabaster));
            titleMeterNumber.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_mine_shaft));
            meterNumberText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_neon_carrot));
            priceText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_crusta));
            unitPriceText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_crusta));
            deadlineText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_scorpion));
            scanText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_mine_shaft));
            poweredByText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_scorpion));

            barCodeButton.setBackgroundResource(AppDrawables.bg_circle_orange);
            barCodeButton.setImageResource(AppDrawables.ic_barcode_white);

            qrCodeButton.setBackgroundResource(AppDrawables.bg_circle_orange);
            qrCodeButton.setImageResource(AppDrawables.ic_qrcode_white);

            powerFailureButton.setTextColor(Color.WHITE);
            powerFailureButton.setBackgroundResource(AppDrawables.bg_corner_orange);
            powerFailureButton.getBackground().setAlpha(255);

            logoImage.setImageResource(AppDrawables.ic_logo_footer_org_black);
            alertReportText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_mine_shaft));
            reportAllText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_neon_carrot));
        } else if (themeMode == 2) {
            headerLayout.setBackgroundResource(AppDrawables.ic_home_header_bg_3dark);
            contentBottomLayout.setBackgroundColor(Color.WHITE);
            contentBottomLayout.getBackground().setAlpha(18);
            historyLayout.setBackgroundColor(ContextCompat.getColor(getContext(), AppColors.color_mirage));
            reportLayout.setBackgroundColor(ContextCompat.getColor(getContext(), AppColors.color_mirage2));
            titleMeterNumber.setTextColor(Color.WHITE);
            meterNumberText.setTextColor(Color.WHITE);
            priceText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_crusta));
            unitPriceText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_crusta));
            deadlineText.setTextColor(Color.WHITE);
            scanText.setTextColor(Color.WHITE);
            poweredByText.setTextColor(Color.WHITE);

            barCodeButton.setBackgroundResource(AppDrawables.bg_circle_orange);
            barCodeButton.setImageResource(AppDrawables.ic_barcode_white);

            qrCodeButton.setBackgroundResource(AppDrawables.bg_circle_orange);
            qrCodeButton.setImageResource(AppDrawables.ic_qrcode_white);

            powerFailureButton.setTextColor(Color.WHITE);
            powerFailureButton.setBackgroundResource(AppDrawables.bg_corner_orange);
            powerFailureButton.getBackground().setAlpha(255);

            logoImage.setImageResource(AppDrawables.ic_logo_footer_org_white);
            alertReportText.setTextColor(Color.WHITE);
            reportAllText.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_neon_carrot));
        }

        // Chart axis and mode button colours depend on the theme, so they are redone here as well.
        updateChartModeButtons();

        while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
        // The loop above removes every decoration first, so repeated theme changes never stack
        // page indicators. Mode 2 gets the dark indicator colours, and all other modes get the
        // light ones.
        if (themeMode == 2) {
            recyclerView.addItemDecoration(new PageIndicatorDecoration(
                    ContextCompat.getColor(getContext(), AppColors.color_river_bed),
                    ContextCompat.getColor(getContext(), AppColors.color_ebony_clay)));
        } else {
            recyclerView.addItemDecoration(new PageIndicatorDecoration(
                    ContextCompat.getColor(getContext(), AppColors.color_gray),
                    ContextCompat.getColor(getContext(), AppColors.color_gallery)));
        }

        // Passing the current list again redraws the strip's items in the new mode.
        historyAdapter.updateItems(messageList, themeMode);
    }

    /**
     * Modes 0 and 1 share the light styling. A mode outside 0 to 2 leaves the buttons and axis
     * unchanged.
     */
    public final void updateChartModeButtons() {
        if (themeMode == 1 || themeMode == 0) {
            applyLightChartButtons();
        } else if (themeMode == 2) {
            applyDarkChartButtons();
        }
    }

    /**
     * The selected button gets a white rounded background with dark text, and the other gets white
     * text with no background. The month labels turn white.
     */
    public final void applyDarkChartButtons() {
        chart.getXAxis().setTextColor(Color.WHITE);
        chartModeLayout.setBackground(ContextCompat.getDrawable(getContext(), AppDrawables.bg_corner_mirage2));
        if (unitChartMode) {
            unitChartButton.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_ebony_clay_2));
            unitChartButton.setBackground(ContextCompat.getDrawable(getContext(), AppDrawables.bg_corner_white));
            amountChartButton.setTextColor(Color.WHITE);
            amountChartButton.setBackground(null);
        } else {
            amountChartButton.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_ebony_clay_2));
            amountChartButton.setBackground(ContextCompat.getDrawable(getContext(), AppDrawables.bg_corner_white));
            unitChartButton.setTextColor(Color.WHITE);
            unitChartButton.setBackground(null);
        }
    }

    /**
     * Same highlighting rule as the dark version, with an orange container, crusta text on the
     * selected button and gray month labels.
     */
    public final void applyLightChartButtons() {
        chart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), AppColors.color_gray));
        chartModeLayout.setBackground(ContextCompat.getDrawable(getContext(), AppDrawables.bg_corner_orange));
        if (unitChartMode) {
            unitChartButton.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_crusta));
            unitChartButton.setBackground(ContextCompat.getDrawable(getContext(), AppDrawables.bg_corner_white));
            amountChartButton.setTextColor(Color.WHITE);
            amountChartButton.setBackground(null);
        } else {
            amountChartButton.setTextColor(ContextCompat.getColor(getContext(), AppColors.color_crusta));
            amountChartButton.setBackground(ContextCompat.getDrawable(getContext(), AppDrawables.bg_corner_white));
            unitChartButton.setTextColor(Color.WHITE);
            unitChartButton.setBackground(null);
        }
    }

    // ─── UI Helpers ───────────────────────────────────────────────────────────

    public final void clearDisplay() {
        meterNumberText.setText("-");
        priceText.setText("-");
        deadlineText.setText("-");
        barCodeButton.setEnabled(false);
        qrCodeButton.setEnabled(false);
        powerFailureButton.setEnabled(false);
        chartModeLayout.setVisibility(INVISIBLE);
        hideReportAll();
    }

    /**
     * Calls cancel on the three loaders that loadContract uses, passes the server's error array to
     * the listener, then resets the display.
     */
    public final void handleError(JSONArray errorResponse) {
        if (billLoader != null) billLoader.cancel();
        if (chartLoader != null) chartLoader.cancel();
        if (reportLoader != null) reportLoader.cancel();
        if (listener != null) listener.onError(errorResponse);
        clearDisplay();
    }

    /**
     * Same steps as handleError, but builds the error array from a single message string.
     */
    public final void showError(String message) {
        if (billLoader != null) billLoader.cancel();
        if (chartLoader != null) chartLoader.cancel();
        if (reportLoader != null) reportLoader.cancel();
        if (listener != null) listener.onError(ApiResponses.buildErrorArray(message));
        clearDisplay();
    }

    /**
     * GONE removes a view from the layout, so the strip and the no-message layout take each
     * other's place.
     */
    public final void showNoMessaging() {
        noMessagingLayout.setVisibility(VISIBLE);
    }

    public final void hideNoMessaging() {
        noMessagingLayout.setVisibility(GONE);
    }

    public final void showRecyclerView() {
        recyclerView.setVisibility(VISIBLE);
    }

    public final void hideRecyclerView() {
        recyclerView.setVisibility(GONE);
    }

    public final void showReportAll() {
        reportAllText.setVisibility(VISIBLE);
    }

    public final void hideReportAll() {
        reportAllText.setVisibility(GONE);
    }
}
