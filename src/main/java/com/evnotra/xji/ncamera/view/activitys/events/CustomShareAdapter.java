/*
 * Builds two parallel lists, one launch intent and one ResolveInfo per row, so position n of each
 * describes the same row. Initial intents come first, kept as given when some activity resolves
 * them. Then each activity the package manager finds for the target intent that also passes
 * accepts gets a copy of the target aimed at its component. Subclasses narrow the list through
 * accepts and change the icon placement through setIcon.
 */
package com.evnotra.xji.ncamera.view.activitys.events;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets, one row each with the app's icon and name: the initial intents that an app
 * takes, then every activity that takes the target intent, each with the target aimed at it.
 */
public class CustomShareAdapter extends BaseAdapter {
    final Activity activity;
    private final List<Intent> intents = new ArrayList<Intent>();
    private final List<ResolveInfo> targets = new ArrayList<ResolveInfo>();

    public CustomShareAdapter(Activity activity, Intent target, Intent[] initialIntents) {
        this.activity = activity;
        PackageManager packageManager = activity.getPackageManager();
        if (initialIntents != null) {
            for (Intent intent : initialIntents) {
                // Intents that no installed activity can handle are dropped, keeping both lists
                // the same length.
                ResolveInfo info = packageManager.resolveActivity(intent, 0);
                if (info != null) {
                    intents.add(intent);
                    targets.add(info);
                }
            }
        }
        for (ResolveInfo info : packageManager.queryIntentActivities(target, 0)) {
            // The base accepts every package, so every match is listed; an app reached by both an
            // initial intent and the target gets two rows.
            if (accepts(info.activityInfo.packageName)) {
                Intent intent = new Intent(target);
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intents.add(intent);
                targets.add(info);
            }
        }
    }

    boolean accepts(String packageName) {
        return true;
    }

    public int getCount() {
        return intents.size();
    }

    public Object getItem(int position) {
        return targets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public Intent getIntent(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        return position < 0 || position >= intents.size() ? null : intents.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; label and icon are loaded anew each
        // time.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        PackageManager packageManager = activity.getPackageManager();
        view.setText(targets.get(position).loadLabel(packageManager));
        setIcon(view, targets.get(position).loadIcon(packageManager));
        return view;
    }

    void setIcon(TextView view, Drawable icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }
}
