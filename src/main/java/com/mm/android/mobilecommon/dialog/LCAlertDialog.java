/*
 * Builder creates the fragment up front and writes the title, message, button texts and listeners
 * straight into its private fields. onCreateDialog turns those fields into a platform AlertDialog.
 * Each listener is wrapped in ButtonClick, which forwards this fragment and which button was
 * pressed.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mm.android.mobilecommon.base.BaseDialogFragment;

/**
 * Alert shown as a dialog fragment: a title, a message and up to two buttons, built with Builder.
 * A button closes the dialog and calls its listener (a null listener only closes it).
 */
public class LCAlertDialog extends BaseDialogFragment {

    /**
     * which is the AlertDialog button constant passed through unchanged; ButtonClick always passes
     * false for isChecked.
     */
    public interface OnClickListener {
        void onClick(LCAlertDialog dialog, int which, boolean isChecked);
    }

    /** The same callback under the name some screens use. */
    public interface OnButtonClickListener extends OnClickListener {
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private OnClickListener confirmListener;
    private OnClickListener cancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(message);
        // A button appears only if its text was set, so a listener given without text never runs.
        // The setConfirmButton and setCancelButton setters always set the text and the listener
        // together.
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, new ButtonClick(confirmListener));
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new ButtonClick(cancelListener));
        }
        return builder.create();
    }

    private class ButtonClick implements DialogInterface.OnClickListener {
        private final OnClickListener listener;

        ButtonClick(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onClick(LCAlertDialog.this, which, false);
            }
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * The dialog exists from the start, so each setter changes it immediately. create returns
         * this instance, so calling create twice yields the same object.
         */
        private final LCAlertDialog dialog = new LCAlertDialog();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resource ids are turned into strings through the builder's context at the moment they
         * are set.
         */
        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public Builder setConfirmButton(int resId, OnClickListener listener) {
            dialog.confirmText = context.getString(resId);
            dialog.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(int resId, OnClickListener listener) {
            dialog.cancelText = context.getString(resId);
            dialog.cancelListener = listener;
            return this;
        }

        /**
         * The positive and negative setters write the same fields as confirm and cancel, so
         * whichever call comes last wins.
         */
        public Builder setPositiveButton(int resId, OnClickListener listener) {
            return setConfirmButton(resId, listener);
        }

        public Builder setNegativeButton(int resId, OnClickListener listener) {
            return setCancelButton(resId, listener);
        }

        public LCAlertDialog create() {
            return dialog;
        }
    }
}
