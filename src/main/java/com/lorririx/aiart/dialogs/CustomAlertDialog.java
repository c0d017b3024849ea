/*
 * Wraps a Material alert builder so the caller gives the context and one callback at construction,
 * then calls showDialog for each prompt. The stored listener runs on the positive button, and
 * every call builds and shows a new dialog.
 */
package com.lorririx.aiart.dialogs;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Yes/cancel alert; the positive button runs the listener, Cancel only closes the dialog.
 */
public class CustomAlertDialog {
    private final Context context;
    private final OnPositiveClickListener listener;

    public CustomAlertDialog(Context context, OnPositiveClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Alert dialog buttons close the dialog after their handler runs, so the positive path closes
     * it too. The listener must be non-null, or that click throws.
     */
    public void showDialog(String title, String message, String positiveText) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> listener.onPositiveClick())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public interface OnPositiveClickListener {
        void onPositiveClick();
    }
}
