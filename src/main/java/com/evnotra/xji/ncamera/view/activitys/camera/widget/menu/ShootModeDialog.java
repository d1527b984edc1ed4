/*
 * Builds two parallel lists with one label and one {shoot mode, tag} pair per entry: four fixed
 * entries from a string array, then one collage entry per layout in LayoutModeAdapter.modes. A
 * single-choice ListView shows the labels with the current entry checked. A tap dismisses the
 * dialog and reports the position with its pair, so labels and modes must stay in the same order.
 * An anchor rectangle places the window just below it.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.LayoutModeAdapter;

import java.util.ArrayList;

/**
 * The shoot-mode picker shown by the mode button: general, the three multi-shots (slot, strip,
 * 2x2) and the collage layouts. The picked entry goes to the MenuItemListener.
 */
public class ShootModeDialog extends Dialog {
    private MenuItemListener listener;
    private final ArrayList<int[]> modes = new ArrayList<int[]>();

    public ShootModeDialog(Context context, Rect anchor, int selected) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ArrayList<String> labels = new ArrayList<String>();
        String[] names = context.getResources().getStringArray(R.array.camera_shoot_modes);
        // General, then multi-shot kinds 1 to 3; names needs at least four strings or the loop
        // throws.
        int[][] fixed = {{1, 0}, {2, 1}, {2, 2}, {2, 3}};
        for (int i = 0; i < fixed.length; i++) {
            modes.add(fixed[i]);
            labels.add(names[i]);
        }
        for (int i = 0; i < LayoutModeAdapter.modes.size(); i++) {
            modes.add(new int[]{3, LayoutModeAdapter.modes.get(i).layoutRes});
            // Collage labels are numbered from 1, e.g. the layout at index 0 is formatted with 1
            // and sits at list position 4.
            labels.add(context.getResources().getString(R.string.camera_shoot_mode_collage, i + 1));
        }
        ListView list = new ListView(context);
        list.setId(R.id.list_shoot_mode);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(selected, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onMenuSelected(position, modes.get(position)[0], modes.get(position)[1]);
                }
            }
        });
        setContentView(list);
        if (anchor != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Top-left gravity makes x and y absolute offsets, so the dialog's corner lands at the
            // anchor's bottom-left.
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = anchor.left;
            lp.y = anchor.bottom;
            getWindow().setAttributes(lp);
        }
    }

    public final void setMenuItemListener(MenuItemListener listener) {
        this.listener = listener;
    }
}
