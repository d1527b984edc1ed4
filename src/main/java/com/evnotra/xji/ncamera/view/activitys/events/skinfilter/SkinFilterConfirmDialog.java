/*
 * Shows the skin filter event confirmation dialog and forwards its button taps to the
 * dialogListener inherited from EventDialog, dismissing the dialog after each callback. The
 * negative and cancel buttons share one path to onNegative, so a listener cannot tell them apart.
 * isNeverSeenChecked reads a checkbox from the view built in onCreate.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.events.EventDialog;

public final class SkinFilterConfirmDialog extends EventDialog {
    View contentView;

    public SkinFilterConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout params are dropped; setContentView
        // below supplies WRAP_CONTENT in both directions instead.
        contentView = inflater.inflate(R.layout.layout_event_skin_filter_confirm_dialog, null);
        
        contentView.findViewById(R.id.opening_dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick();
            }
        });
        contentView.findViewById(R.id.opening_dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeClick();
            }
        });
        contentView.findViewById(R.id.opening_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeClick();
            }
        });
        
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void onPositiveClick() {
        if (dialogListener != null) {
            dialogListener.onPositive();
        }
        // The callback runs before dismiss, so a listener can still read the checkbox state from
        // inside onPositive or onNegative.
        dismiss();
    }

    public final void onNegativeClick() {
        if (dialogListener != null) {
            dialogListener.onNegative();
        }
        dismiss();
    }

    /**
     * contentView is assigned only in onCreate, so this must be called after the dialog has been
     * created; it returns false when the layout holds no checkbox with that id.
     */
    public final boolean isNeverSeenChecked() {
        CheckBox neverSeen = (CheckBox) contentView.findViewById(R.id.opening_dialog_never_seen);
        if (neverSeen == null) {
            return false;
        }
        return neverSeen.isChecked();
    }
}
