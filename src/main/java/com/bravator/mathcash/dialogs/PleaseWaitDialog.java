package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.bravator.mathcash.R;

/**
 * A spinner with a message, shown while the app waits for an answer. The caller closes it, so the
 * player cannot.
 */
public class PleaseWaitDialog extends Dialog {

    private final String message;

    public PleaseWaitDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_please_wait);
        setCancelable(false);

        TextView textViewMessage = findViewById(R.id.dialog_please_wait_tv_message);
        textViewMessage.setText(message);
    }
}
