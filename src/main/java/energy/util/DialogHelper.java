/*
 * Shows two styled alert dialogs that call a ConfirmListener on their positive button, and turns a
 * JSON array into message objects without throwing. Both dialog methods follow the same order:
 * build, attach a show listener that sets the button text to black, show, then look up the message
 * and button views and apply a fixed text size and font. The lookups must come after show, because
 * show is what creates the dialog's content views.
 */
package energy.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.ui.DimenRes;
import app.ui.FontRes;
import com.energy.app.model.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DialogHelper {
    public interface ConfirmListener {
        void onConfirm();
    }
    /**
     * The single positive button dismisses the dialog and then calls listener.onConfirm, so the
     * listener must not be null.
     */
    public static void showMessageDialog(Context context, String message, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onConfirm();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(Color.BLACK);

                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(Color.BLACK);
            }
        });
        dialog.show();

        TextView messageTextView = dialog.getWindow().findViewById(android.R.id.message);
        Button btnPositive = dialog.getWindow().findViewById(android.R.id.button1);
        Button btnNegative = dialog.getWindow().findViewById(android.R.id.button2);

        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it a second time.
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.text_size_tiny));
        btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.text_size_tiny));
        btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.text_size_tiny));

        // The font is loaded from resources on each call and shared by the message and both
        // buttons.
        Typeface typeface = ResourcesCompat.getFont(context, FontRes.db_ozone_x);
        messageTextView.setTypeface(typeface);
        btnPositive.setTypeface(typeface);
        btnNegative.setTypeface(typeface);
    }

    /**
     * The positive button dismisses and calls listener.onConfirm, while the negative one only
     * dismisses, so the listener runs only on confirmation. Styling repeats showMessageDialog step
     * for step.
     */
    public static void showDisconnectDialog(Context context, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("ยืนยันการยกเลิกแจ้งไฟฟ้าดับ");
        builder.setPositiveButton("ยืนยัน", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onConfirm();
            }
        });

        builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(Color.BLACK);

                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(Color.BLACK);
            }
        });
        dialog.show();

        TextView messageTextView = dialog.getWindow().findViewById(android.R.id.message);
        Button btnPositive = dialog.getWindow().findViewById(android.R.id.button1);
        Button btnNegative = dialog.getWindow().findViewById(android.R.id.button2);

        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.text_size_tiny));
        btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.text_size_tiny));
        btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.text_size_tiny));

        Typeface typeface = ResourcesCompat.getFont(context, FontRes.db_ozone_x);
        messageTextView.setTypeface(typeface);
        btnPositive.setTypeface(typeface);
        btnNegative.setTypeface(typeface);
    }

    /**
     * Delegates to EnergyFormatter.parseMessages. If any element is malformed, the exception is
     * caught and an empty list comes back, so the result is never null and never partial.
     */
    public static ArrayList<Message> parseMessagesOrEmpty(JSONArray array, int mode) {
        ArrayList<Message> messages = new ArrayList<>();
        try {
            messages = EnergyFormatter.parseMessages(array);
        } catch (JSONException e) {
            // On failure the assignment above never happened, so this clears the initial empty
            // list, which is then returned.
            messages.clear();
        }
        return messages;
    }

}
