/*
 * Offers to rate the app with three buttons; each one closes the dialog and then reports its code
 * to the listener.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bravator.mathcash.R;
import com.bravator.mathcash.receivers.OnDialogDismissListener;

/** Asks to rate the app: 1 = rate now (opens appUrl), 2 = no thanks, 0 = later. */
public class RateApp2Dialog extends Dialog {

    /**
     * No dismiss listener is set, so closing by back press or an outside touch reports no code;
     * only the three buttons do.
     */
    public RateApp2Dialog(Context context, String appUrl, OnDialogDismissListener onDialogDismissListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_app_2);

        Button buttonRate = findViewById(R.id.dialog_rate_app_2_btn_rate);
        Button buttonNoThanks = findViewById(R.id.dialog_rate_app_2_btn_no_thanks);
        Button buttonLater = findViewById(R.id.dialog_rate_app_2_btn_later);

        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before starting the link's activity and before reporting, so the
                // dialog is gone whatever follows.
                dismiss();
                // The listener still gets 1 when appUrl cannot be opened, since the exception is
                // swallowed.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                } catch (Exception e) {
                    // No app can open the link.
                }
                onDialogDismissListener.onDismiss(1);
            }
        });

        buttonNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDialogDismissListener.onDismiss(2);
            }
        });

        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDialogDismissListener.onDismiss(0);
            }
        });
    }
}
