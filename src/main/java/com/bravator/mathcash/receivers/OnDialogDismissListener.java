package com.bravator.mathcash.receivers;

/**
 * Told by a dialog when it closes; the code says how it was closed (each dialog names its own).
 */
public interface OnDialogDismissListener {

    void onDismiss(int requestCode);
}
