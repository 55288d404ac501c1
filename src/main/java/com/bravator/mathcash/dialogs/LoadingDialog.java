package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.bravator.mathcash.R;

public class LoadingDialog extends Dialog {

    private String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);

        TextView textViewMessage = findViewById(R.id.dialog_loading_tv_message);
        textViewMessage.setText(message);
    }
}
