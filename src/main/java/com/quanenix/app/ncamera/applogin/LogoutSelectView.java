/*
 * Content view of LogoutDialog: inflates the select layout directly into this LinearLayout and
 * exposes its delete checkbox, which the dialog reads when confirm is pressed.
 */
package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;

final class LogoutSelectView extends LinearLayout {
    View itemView = null;
    CheckBox deleteCheckBox = null;
    
    final LogoutDialog owner;

    public LogoutSelectView(LogoutDialog logoutDialog, Context context) {
        super(context);
        this.owner = logoutDialog;

        // Passing this as root attaches the inflated layout here, so inflate returns this view and
        // itemView is this view itself.
        itemView = ((LayoutInflater) context.getSystemService("layout_inflater"))
          .inflate(R.layout.nlogin_logout_select_view, this);

        deleteCheckBox = (CheckBox) this.itemView.findViewById(R.id.item_delete_checkbox);
    }

}
