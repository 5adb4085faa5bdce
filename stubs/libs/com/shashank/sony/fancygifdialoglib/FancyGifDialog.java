// Stand-in for the FancyGifDialog library's FancyGifDialog: only the members this app calls.
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an image, a title, a message and two coloured buttons. Builder.build() shows it;
 * each button runs its listener and then dismisses the dialog.
 */
public class FancyGifDialog {

    private FancyGifDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveBtnText, negativeBtnText, positiveBtnBackground, negativeBtnBackground;
        private int gifResource;
        private boolean cancellable = true;
        private FancyGifDialogListener positiveListener, negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveBtnText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            negativeBtnText = text;
            return this;
        }

        /** hexColor as for Color.parseColor, e.g. "#cf0a2c". */
        public Builder setPositiveBtnBackground(String hexColor) {
            positiveBtnBackground = hexColor;
            return this;
        }

        /** hexColor as for Color.parseColor, e.g. "#585555". */
        public Builder setNegativeBtnBackground(String hexColor) {
            negativeBtnBackground = hexColor;
            return this;
        }

        public Builder setGifResource(int drawableRes) {
            gifResource = drawableRes;
            return this;
        }

        /** False stops Back and taps outside from closing the dialog. */
        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener listener) {
            negativeListener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public FancyGifDialog build() {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancellable);

            int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            ImageView image = new ImageView(activity);
            // This plain ImageView shows the GIF resource as a still image, unlike the library,
            // which plays the GIF's animation.
            image.setImageResource(gifResource);
            root.addView(image);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(20);
            root.addView(titleView);
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(activity);
            buttons.addView(button(dialog, negativeBtnText, negativeBtnBackground, negativeListener),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(button(dialog, positiveBtnText, positiveBtnBackground, positiveListener),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);

            dialog.setContentView(root);
            dialog.show();
            return new FancyGifDialog();
        }

        private Button button(final Dialog dialog, String text, String hexColor, final FancyGifDialogListener listener) {
            Button button = new Button(activity);
            button.setText(text);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.parseColor(hexColor));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnClick();
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
