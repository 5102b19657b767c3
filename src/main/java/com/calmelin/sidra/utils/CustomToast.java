/*
 * Shows a message as a short Toast on the given context.
 */
package com.calmelin.sidra.utils;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
