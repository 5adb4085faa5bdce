/*
 * Static helpers that build dialogs for an Activity. The MaterialDialog ones take their title,
 * content and button tint from the shared color field. isConnectedDialog is also a connectivity
 * gate: when the device is online it shows nothing and returns true. The other helpers only show a
 * message, except initLoadingDialog, which builds a spinner dialog without showing it.
 * websiteDialog uses a plain Dialog with a custom layout instead of MaterialDialog.
 */
package com.torremex.www.cakeshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.cakeshop.R;

public class Dialogs {

    /**
     * Public and mutable, so changing it alters the tint of each MaterialDialog built afterwards;
     * dialogs already on screen keep their colors.
     */
    public static int color = UiConstants.Colors.colorBlack;

    /**
     * Returns true at once when Connectivity reports a connection. Otherwise it shows a
     * no-internet dialog and returns false straight away, without waiting for the user, so callers
     * should stop their work on false. With finish set, tapping OK also finishes the activity.
     */
    public static boolean isConnectedDialog(final Activity activity, final boolean finish){

        if (Connectivity.isConnected(activity)){
            return true;
        }else {

            new MaterialDialog.Builder(activity)
                    .title(R.string.noIntenetTitle_st)
                    .content(R.string.noIntenetDesc_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            if(finish){
                                activity.finish();
                            }
                        }
                    })
                    .show();


            // False is returned while the dialog is still showing; the finish in the callback
            // happens later, on the tap.
            return false;
        }
    }


    /**
     * Does nothing for a null activity. The limit is appended with Java's default double
     * formatting, so 50 and "USD" give the prefix text followed by " 50.0 USD".
     */
    public static void limitedAmount(Activity activity, double ServiceTotalPrice, String currency) {

        if(activity != null){

            String message = activity.getResources().getString(R.string.TotalPriceLimitation_st) +" "+ServiceTotalPrice+" "+currency;

            new MaterialDialog.Builder(activity)
                    .title(R.string.app_name)
                    .content(message)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    })
                    .cancelable(false)
                    .show();

        }
    }

    /**
     * Same pattern as limitedAmount: it does nothing for a null activity and the dialog cannot be
     * canceled, only answered with OK.
     */
    public static void cantBackDialog(Activity activity) {

        if(activity != null){
            new MaterialDialog.Builder(activity)
                    .title(R.string.Youcantgoback_st)
                    .content(R.string.Pleasecompletetherequiredfields_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    })
                    .cancelable(false)
                    .show();

        }

    }

    /**
     * Built with an indeterminate progress bar but not shown. Because it cannot be canceled, the
     * caller must call show and later dismiss it in code, or it stays on screen.
     */
    public static MaterialDialog initLoadingDialog(Activity activity){

        return new MaterialDialog.Builder(activity)
                .title(R.string.Loading_st)
                .content(R.string.pleaseWait_st)
                .progress(true,0)
                .widgetColor(color)
                .contentColor(color)
                .titleColor(color)
                .cancelable(false)
                .build();

    }

    /**
     * Tapping the websiteText view closes the dialog and opens a web address with ACTION_VIEW;
     * tapping btn_dialog only closes it. Since the dialog is not cancelable, one of these two taps
     * is the only way to close it.
     */
    public static void websiteDialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.website_dialog);
        TextView dialogButton = dialog.findViewById(R.id.websiteText);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.appstudio.example"));
                activity.startActivity(intent);
            }
        });

        TextView cancel = dialog.findViewById(R.id.btn_dialog);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }
}
