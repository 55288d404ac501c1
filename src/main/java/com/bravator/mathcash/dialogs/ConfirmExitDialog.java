/*
 * Confirms leaving with the caller's message: Continue closes the dialog and reports "exit" to the
 * given ReloadListener, while Cancel only closes it.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravator.mathcash.R;
import com.bravator.mathcash.ReloadListener;

public class ConfirmExitDialog extends Dialog {

    public ConfirmExitDialog(Context context, ReloadListener reloadListener, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_exit);

        TextView textViewMessage = findViewById(R.id.dialog_confirm_exit_tv_message);
        Button buttonContinue = findViewById(R.id.dialog_confirm_exit_btn_continue);
        Button buttonCancel = findViewById(R.id.dialog_confirm_exit_btn_cancel);

        textViewMessage.setText(message);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. reloadListener is read only on
                // a Continue click, so a null one fails there rather than at construction.
                dismiss();
                reloadListener.onReload("exit");
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
