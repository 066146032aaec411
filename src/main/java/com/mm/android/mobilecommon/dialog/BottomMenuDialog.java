/*
 * Builds a bottom menu dialog entirely in code. onCreateDialog reads the parcelable list under
 * "BUTTON_KEY_LIST" from the fragment arguments and stacks one TextView per entry, each made by
 * createButton, in a vertical white LinearLayout. The outside-touch flag is read only while the
 * dialog is being created, so it must be set before the dialog is shown. The listener is read at
 * tap time, so it can be set or changed later.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.CommonMenu4Lc;

import java.util.ArrayList;

/**
 * A menu of buttons at the bottom of the screen, one per CommonMenu4Lc in the arguments'
 * "BUTTON_KEY_LIST". A tap on a button closes the menu and tells the listener which one.
 */
public class BottomMenuDialog extends BaseDialogFragment {

    public interface OnItemClickListener {
        void onItemClick(CommonMenu4Lc button);
    }

    private OnItemClickListener listener;
    private boolean canceledOnTouchOutside;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout menu = new LinearLayout(getActivity());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // Missing arguments or a missing list both leave the menu empty rather than failing.
        ArrayList<CommonMenu4Lc> buttons = getArguments() == null ? null
                : getArguments().<CommonMenu4Lc>getParcelableArrayList("BUTTON_KEY_LIST");
        if (buttons != null) {
            for (CommonMenu4Lc button : buttons) {
                menu.addView(createButton(button));
            }
        }
        dialog.setContentView(menu);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        // A transparent window, full width and wrap-content height make the white menu span the
        // bottom of the screen and be exactly as tall as its buttons.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private TextView createButton(final CommonMenu4Lc button) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        // Converts 48 dp to pixels, e.g. 96 px at density 2.
        view.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        // A zero field means unset and keeps the TextView default. Text, colour and background are
        // resource ids, while the text size is taken as raw pixels.
        if (button.getId() != 0) {
            view.setText(button.getId());
        }
        if (button.getTextColor() != 0) {
            view.setTextColor(getResources().getColor(button.getTextColor()));
        }
        if (button.getBackground() != 0) {
            view.setBackgroundResource(button.getBackground());
        }
        if (button.getTextSize() != 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize());
        }
        // getPadding must return at least four values, applied as left, top, right and bottom in
        // pixels.
        int[] padding = button.getPadding();
        view.setPadding(padding[0], padding[1], padding[2], padding[3]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first and then the listener runs; with no listener a tap only
                // closes the menu.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(button);
                }
            }
        });
        return view;
    }
}
