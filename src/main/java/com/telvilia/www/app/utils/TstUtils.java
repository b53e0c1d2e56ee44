/*
 * Shows the given text as a short toast in the given context.
 */
package com.telvilia.www.app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Fuction:Toast工具类
 */
public class TstUtils {
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
