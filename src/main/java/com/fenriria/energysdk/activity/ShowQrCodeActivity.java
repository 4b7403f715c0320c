/*
 * Shows the content passed in the launching Intent as a QR code or a CODE_128 barcode, and raises
 * the system screen brightness to its maximum while it is shown. onCreate reads the extras and
 * draws the image through createQrBitmap, which uses chooseCharset to pick the encoding hint.
 * onResume either raises the brightness, when the app may write system settings, or opens the
 * permission screen once. onDestroy puts back the level and mode saved by raiseBrightness, and the
 * fields shared by these steps track what has been saved and requested.
 */
package com.fenriria.energysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import energy.api.AppConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.ui.AppLayouts;
import app.ui.ViewIds;

import java.util.EnumMap;
import java.util.Map;

public class ShowQrCodeActivity extends AppCompatActivity {

    public ImageView qrImage;
    public ImageView closeImage;
    public TextView codeText;
    public TextView hintText;

    /**
     * Zero means no level has been saved yet: onResume raises the brightness only while it is
     * zero, and onDestroy restores only when it is nonzero.
     */
    public int savedBrightness = 0;
    public int savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    /**
     * Set once the permission screen has been opened, so that onResume, which runs again on return
     * from it, does not open it a second time if the user declined.
     */
    public Boolean writeSettingsRequested = false;

    /*
    screen brightness
    */
    public final void setScreenBrightness(int level) {
        // Manual mode is written before the level so that automatic brightness does not adjust the
        // level written next.
        Settings.System.putInt(getApplicationContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(getApplicationContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                level);
    }


    /*
    open the write settings screen
    */
    public final void openWriteSettings(){
        // ask for the write settings permission
        writeSettingsRequested = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens this app's own entry in the settings screen rather than the
        // general list.
        intent.setData(Uri.parse("package:" +  AppConfig.getInstance().getPackageName()));
        startActivity(intent);
    }

    /**
     * Saves the current level and mode before overwriting the level with the maximum of 255, so
     * onDestroy can put them back. If the level cannot be read, 125 is saved instead.
     */
    public final void raiseBrightness(){
        // The field's current value is the default, so an unreadable mode is saved as manual.
        savedBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        try {
            savedBrightness =
                    Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            savedBrightness = 125;
        }
        setScreenBrightness(255);
    }

    /*
    * bar code / QR code creation
    * */
    public final Bitmap createQrBitmap(String str, BarcodeFormat barcodeFormat, int width, int height)
            throws WriterException {
        if (str == null) {
            return null;
        } else {
            // Stays null for text within Latin-1, which leaves the writer's default character set
            // in use.
            Map<EncodeHintType, Object> hints = null;
            String encoding = chooseCharset(str);
            if (encoding != null) {
                hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix;
            try {
                // Content that the chosen format rejects gives a null result instead of an
                // exception, and onCreate then shows an empty image.
                matrix = writer.encode(str, barcodeFormat, width, height, hints);
            } catch (IllegalArgumentException iae) {
                return null;
            }
            int bitMatWidth = matrix.getWidth();
            int bitMatHeight = matrix.getHeight();
            int[] pixels = new int[bitMatWidth * bitMatHeight];

            for (int y = 0; y < bitMatHeight; y++) {
                // Pixels are stored row by row, so (x, y) sits at y times width plus x; in a
                // 600-wide matrix, (5, 2) is at index 1205.
                int offset = y * bitMatWidth;
                for (int x = 0; x < bitMatWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bm = Bitmap.createBitmap(bitMatWidth, bitMatHeight, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the rows are packed with no padding.
            bm.setPixels(pixels, 0, bitMatWidth, 0, 0, bitMatWidth, bitMatHeight);
            return bm;
        }

    }

    /**
     * Picks UTF-8 when a character lies outside Latin-1.
     * @param s
     * @return charset, or null
    */
    public final String chooseCharset(CharSequence s) {
        String charset = null;
        for (int i = 0; i < s.length(); i++) {
            // 0xFF is the last Latin-1 code point: "é" (0xE9) leaves the result null, while "€"
            // (0x20AC) selects UTF-8.
            if (s.charAt(i) > 0xFF) {
                charset = "UTF-8";
                break;
            }
        }
        return charset;
    }


    public final boolean canWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_show_qr_code);

        qrImage = findViewById(ViewIds.img_qr);
        closeImage = findViewById(ViewIds.img_close);
        codeText = findViewById(ViewIds.tv_code);
        hintText = findViewById(ViewIds.tv_hint);


        // A missing content extra reaches createQrBitmap as null, which returns null and leaves
        // the image empty.
        boolean isBarCode = getIntent().getBooleanExtra("BUNDLE_IS_BAR_CODE", false);
        String content = getIntent().getStringExtra("BUNDLE_CONTENT");
        String qrCodeHint = getIntent().getStringExtra("BUNDLE_QR_CODE_HINT");
        String barCodeHint = getIntent().getStringExtra("BUNDLE_BAR_CODE_HINT");



        Bitmap bitmap;
        try {
            if (isBarCode) {
                codeText.setText(content);
                // The barcode is drawn wide, 900 by 450, with its text shown as well; the QR code
                // is square and hides the text, and INVISIBLE keeps that view's layout space.
                bitmap = createQrBitmap(content, BarcodeFormat.CODE_128, 900, 450);
                qrImage.setImageBitmap(bitmap);
                hintText.setText(barCodeHint);
            } else {
                codeText.setVisibility(View.INVISIBLE);
                bitmap = createQrBitmap(content, BarcodeFormat.QR_CODE, 600, 600);
                qrImage.setImageBitmap(bitmap);
                hintText.setText(qrCodeHint);
            }
        }
        catch (WriterException e) {
            // If encoding fails, the image and the hint are left unset.
            e.printStackTrace();
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the level and mode only if a level was saved and the permission is still held.
        if ((savedBrightness != 0) && canWriteSettings(getApplicationContext())) {
            setScreenBrightness(savedBrightness);
            Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        }
    }


    @Override
    public void onResume() {

        super.onResume();

        if (canWriteSettings(getApplicationContext())) {
            // Runs once per activity instance, because after the first call the saved level is
            // nonzero.
            if (savedBrightness == 0) raiseBrightness();
        } else if (!writeSettingsRequested) {
            openWriteSettings();
        }
    }
}
