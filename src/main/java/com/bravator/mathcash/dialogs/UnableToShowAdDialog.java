/*
 * Shows a fixed notice from the dialog_unable_to_show_ad layout with one OK button that only
 * closes it; the constructor takes nothing but a context, so the text cannot vary per call.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bravator.mathcash.R;

/**
 * Tells the player that the chosen sponsor has no offer right now.
 */
public class UnableToShowAdDialog extends Dialog {

    public UnableToShowAdDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unable_to_show_ad);

        Button buttonOk = findViewById(R.id.dialog_unable_to_show_ad_btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
