/*
 * Builds a banner strip in code: a full-width image with a close icon pinned to its right edge and
 * centred vertically. Taps on the close icon go to the SkinFilterBannerListener held in a field.
 * setListener may be called at any time, because the click handler reads the field only when
 * tapped. The banner does not hide itself, so any response to closing belongs to the listener, and
 * with no listener set a close tap does nothing.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnotra.xji.ncamera.R;

public class SkinFilterEventBanner extends RelativeLayout {
    SkinFilterBannerListener listener;

    public SkinFilterEventBanner(Context context) {
        this(context, null);
    }

    public SkinFilterEventBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinFilterEventBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears any existing children before the two images are added, so the order of addView
        // calls below fixes the drawing order.
        removeAllViews();
        
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView banner = new ImageView(getContext());
        banner.setBackgroundResource(R.drawable.skin_filter_banner);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner itself triggers no action.
                if (listener != null) {
                    SkinFilterBannerListener current = listener;
                }
            }
        });
        addView(banner, bannerParams);
        
        // Converts 4dp to whole pixels with truncation, for example 8px at density 2.0 and 6px at
        // density 1.5; the same value serves as the right margin and as padding.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getContext().getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.setMargins(0, 0, margin, 0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView cancel = new ImageView(getContext());
        cancel.setImageResource(R.drawable.skin_filter_banner_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Padding enlarges the tappable area around the close icon by the same amount on every
        // side without changing the image itself.
        cancel.setPadding(margin, margin, margin, margin);
        // Added after the banner image so RelativeLayout draws the close icon on top of it.
        addView(cancel, closeParams);
    }

    public final void setListener(SkinFilterBannerListener listener) {
        this.listener = listener;
    }
}
