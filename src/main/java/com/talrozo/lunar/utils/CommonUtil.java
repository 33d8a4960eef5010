package com.talrozo.lunar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Network state, version, date, dialog and pop-up helpers shared by the screens.
 */
public class CommonUtil {

    /**
     * 0 when there is no connected network, 1 when there is one.
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return 1;
        }
        return 0;
    }

    /**
     * The app's versionName, or "" if the package cannot be found.
     */
    public static String GetVersion(Context context) {
        return DeviceUtil.GetVersion(context);
    }

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "HH" gives the hour 00-23.
     */
    public static String getCurrDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Shows a dialog with msg, an optional title (null or "" shows none) and one button; a null
     * listener just closes the dialog.
     */
    public static void showInfoDialog(Context context, String msg, String title,
                                      String positiveText, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positiveListener).show();
    }

    /**
     * As above, with a second, negative button.
     */
    public static void showInfoDialog(Context context, String msg, String title,
                                      String positiveText, DialogInterface.OnClickListener positiveListener,
                                      String negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    /**
     * Shows view in a pop-up in the middle of the activity's window and returns it. With
     * cancelable, a tap outside or Back closes it; without, only the view's own buttons (through
     * the returned window's dismiss) do.
     */
    public static PopupWindow showPopupWindow(Context context, View view, boolean cancelable) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(cancelable);
        popupWindow.setOutsideTouchable(cancelable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popupWindow;
    }
}
