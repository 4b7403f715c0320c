/*
 * Formats amounts, due dates and timestamps for display, parses message arrays into Message
 * objects, pulls a reference number from a multi-line barcode string and maps month indexes to
 * short month labels. Both date formatters reformat to dd/MM/yy and then add 43 to the two-digit
 * year. They return the input unchanged when it cannot be parsed.
 */
package energy.util;

import android.content.Context;

import app.ui.StringRes;
import com.energy.app.model.Message;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergyFormatter {
    public static String formatAmount(Context context, double amount) {
        // Groups thousands with commas and always keeps two decimals, so 1234.5 gives 1,234.50 and
        // 0 gives 0.00. Extra digits use DecimalFormat's default half-even rounding.
        DecimalFormat format = new DecimalFormat("###,###,##0.00");
        return format.format(amount);
    }
    public static String formatDueDate(Context context, String dueDateString) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("th"));
            Date dueDate = dateFormat.parse(dueDateString);

            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yy", new Locale("th"));
            String dateTimeString = dateTimeFormatter.format(dueDate);
            // The formatted string splits into day, month and two-digit year. With a Gregorian
            // year, 2024-03-05 gives 05, 03 and 24, and 24 + 43 gives 67. The result is the
            // due-date label followed by 05/03/67.
            String[] split = dateTimeString.split("/");
            try {
                int year = Integer.valueOf(split[2]);
                String yearThai = String.valueOf(year + 43);
                String yearThaiFormat = String.format(new Locale("th"),"%s/%s/%s", split[0], split[1], yearThai);
                return String.format(new Locale("th"),"%s %s",context.getString(StringRes.text_due_date), yearThaiFormat);
            } catch (Exception e) {
                return "-";
            }
        } catch (ParseException e) {
            return dueDateString;
        }
    }
    public static String formatDateTime(Context context, String dateTimeString) {
        try {
            // Parsed in Asia/Bangkok and formatted in the same zone, so the clock time is shown
            // unchanged. Any text after the minutes is ignored by parse.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
            Date date = dateFormat.parse(dateTimeString);

            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yy HH:mm", new Locale("th"));
            dateTimeFormatter.setTimeZone(dateFormat.getTimeZone());
            String formatted = dateTimeFormatter.format(date);
            // Splits at the space into date and time, and only the date part gets the year shift.
            // So 2024-03-05T14:30 becomes 05/03/67 14:30 with a Gregorian two-digit year.
            String[] split = formatted.split(" ");
            String time = split[1];
            String[] splitDate = split[0].split("/");
            try {
                int year = Integer.valueOf(splitDate[2]);
                String yearThai = String.valueOf(year + 43);
                String yearThaiFormat = String.format(new Locale("th"),"%s/%s/%s", splitDate[0], splitDate[1], yearThai);
                return String.format(new Locale("th"),"%s %s", yearThaiFormat, time);
            } catch (Exception e) {
                return "-";
            }
        } catch (ParseException e) {
            return dateTimeString;
        }
    }
    /**
     * Each element must hold the string fields ca, title, detail, messageType and messageDate, or
     * getString throws and the whole parse fails. workStatus is optional.
     */
    public static ArrayList<Message> parseMessages(JSONArray array) throws JSONException {
        ArrayList<Message> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            Message message = new Message();
            message.setCa(jsonObject.getString("ca"));
            message.setTitle(jsonObject.getString("title"));
            message.setDetail(jsonObject.getString("detail"));
            message.setMessageType(jsonObject.getString("messageType"));
            message.setMessageDate(jsonObject.getString("messageDate"));
            try {
                message.setWorkStatus(jsonObject.getInt("workStatus"));
            } catch (JSONException ex) {
                // A missing or non-numeric workStatus is stored as 999 instead of failing the
                // element.
                message.setWorkStatus(999);
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * Needs exactly four newline-separated lines and returns the first nine characters of the
     * second, so a second line of 123456789012 gives 123456789. Trailing empty lines are dropped
     * by split, so a final newline does not count. A second line shorter than nine characters
     * makes substring throw.
     */
    public static String extractReferenceNumber(String barcodeString) {
        String[] barcodeSplit = barcodeString.split("\n");
        if (barcodeSplit.length == 4) {
            return barcodeSplit[1].substring(0, 9);
        } else {
            return "";
        }
    }

    /**
     * Index 0 maps to the first abbreviation and 11 to the last. Any other value is skipped, so
     * the output can be shorter than the input, and a null element throws when unboxed.
     */
    public static ArrayList<String> toThaiMonthAbbreviations(ArrayList<Integer> months) {
        ArrayList<String> thaiMonths = new ArrayList<>();
        for (Integer month : months) {
            String thaiMonthAbbreviation = "";
            if (month == 0) {
                thaiMonthAbbreviation = "ม.ค.";
            } else if (month == 1) {
                thaiMonthAbbreviation = "ก.พ.";
            } else if (month == 2) {
                thaiMonthAbbreviation = "มี.ค.";
            } else if (month == 3) {
                thaiMonthAbbreviation = "เม.ย.";
            } else if (month == 4) {
                thaiMonthAbbreviation = "พ.ค.";
            } else if (month == 5) {
                thaiMonthAbbreviation = "มิ.ย.";
            } else if (month == 6) {
                thaiMonthAbbreviation = "ก.ค.";
            } else if (month == 7) {
                thaiMonthAbbreviation = "ส.ค.";
            } else if (month == 8) {
                thaiMonthAbbreviation = "ก.ย.";
            } else if (month == 9) {
                thaiMonthAbbreviation = "ต.ค.";
            } else if (month == 10) {
                thaiMonthAbbreviation = "พ.ย.";
            } else if (month == 11) {
                thaiMonthAbbreviation = "ธ.ค.";
            } else {
                continue;
            }
            thaiMonths.add(thaiMonthAbbreviation);
        }
        return thaiMonths;
    }
}
