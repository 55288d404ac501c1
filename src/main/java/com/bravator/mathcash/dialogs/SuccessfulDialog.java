/*
 * Shows a win message rendered from HTML, with a single OK button that closes the dialog.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravator.mathcash.R;

/**
 * Tells the player what was won. The message is HTML (bold, big, coloured parts).
 */
public class SuccessfulDialog extends Dialog {

    public SuccessfulDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_successful);

        TextView textViewMessage = findViewById(R.id.dialog_successful_tv_message);
        // Html.fromHtml turns tags into styled spans, so "You won <b>50</b> points" shows 50 in
        // bold; text meant to show "<" must be escaped as &lt;.
        textViewMessage.setText(Html.fromHtml(message));

        Button buttonOk = findViewById(R.id.dialog_successful_btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
