package com.bravator.mathcash.dialogs;

import android.content.Context;

/**
 * The duel's and Solve and Win's name for the spinner with a message that Guess and Win calls
 * PleaseWaitDialog.
 */
public class LoadingDialog extends PleaseWaitDialog {

    public LoadingDialog(Context context, String message) {
        super(context, message);
    }
}
