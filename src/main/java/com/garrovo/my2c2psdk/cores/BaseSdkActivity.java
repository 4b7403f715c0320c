/*
 * Common AppCompat activity base that the SDK's payment screens extend.
 */
package com.garrovo.my2c2psdk.cores;

import androidx.appcompat.app.AppCompatActivity;

public class BaseSdkActivity extends AppCompatActivity {
}
