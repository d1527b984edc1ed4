package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.content.res.Resources;

import com.evnotra.xji.ncamera.controller.Controller;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.BrushFragmentTabsPager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Tabs of the brush style picker, in tab order: recently used, then one per kind of effect.
 */
public enum BrushTapType {
    HISTORY(null), SIMPLE(BrushEffectType.SIMPLE), NEON(BrushEffectType.NEON),
    PATTERN(BrushEffectType.PATTERN), SPECIAL(BrushEffectType.SPECIAL);

    public final int tabIndex = ordinal();
    /** Saved list scroll state of this tab. */
    public int scrollPosition;
    public int scrollOffset;
    private final BrushEffectType effectType;

    BrushTapType(BrushEffectType effectType) {
        this.effectType = effectType;
    }

    /** The effects this tab lists: the drawables brush_<tab>_NN, NN from 01. */
    public ArrayList<BrushEffect> getGridItems() {
        if (this == HISTORY) {
            return BrushFragmentTabsPager.recentEffects;
        }
        ArrayList<BrushEffect> items = new ArrayList<BrushEffect>();
        Controller app = Controller.getInstance();
        Resources res = app.getResources();
        for (int n = 1;; n++) {
            String name = String.format(Locale.ROOT, "brush_%s_%02d", name().toLowerCase(Locale.ROOT), n);
            int resId = res.getIdentifier(name, "drawable", app.getPackageName());
            if (resId == 0) {
                return items;
            }
            items.add(new BrushEffect(name, resId, effectType));
        }
    }
}
