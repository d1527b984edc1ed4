/*
 * Shows the skin filter result dialog with a positive and a cancel button, reporting taps to the
 * dialogListener inherited from EventDialog. Positive maps to onPositive and cancel to onNegative,
 * and both paths dismiss the dialog after the callback.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.events.EventDialog;

public final class SkinFilterResultDialog extends EventDialog {
    View contentView;

    public SkinFilterResultDialog(Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout params are ignored and WRAP_CONTENT is
        // applied by setContentView below.
        contentView = inflater.inflate(R.layout.layout_event_skin_filter_result_dialog, null);
        
        contentView.findViewById(R.id.opening_dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick();
            }
        });
        contentView.findViewById(R.id.opening_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
        
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void onPositiveClick() {
        if (dialogListener != null) {
            dialogListener.onPositive();
        }
        dismiss();
    }

    /**
     * The only negative path in this dialog, so onNegative from it always means the cancel button.
     */
    public final void onCancelClick() {
        if (dialogListener != null) {
            dialogListener.onNegative();
        }
        dismiss();
    }
}
