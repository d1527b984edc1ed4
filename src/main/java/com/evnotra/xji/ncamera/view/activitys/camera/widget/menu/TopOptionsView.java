/*
 * Holds two buttons. The flash button cycles through the mode names given by setFlashModes and
 * reports each new index to the listener; the camera-switch button reports item 3. The flash label
 * is rebuilt from the current index and enabled state by showFlashMode, which the flash setters
 * call. Clicks do nothing until a listener is set.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;

/**
 * The video screen's top options: the flash button (steps through the flash modes it is given)
 * and the camera switch (item 3).
 */
public class TopOptionsView extends LinearLayout {
    private ShootModeListener listener;
    private final Button flashButton;
    private final Button switchButton;
    private String[] flashModes = new String[0];
    private int flashIndex = 0;
    private boolean tabletMode = false;

    public TopOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashButton = new Button(context);
        flashButton.setId(R.id.btn_flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no modes the click is ignored, which also keeps the modulo from dividing by
                // zero.
                if (listener != null && flashModes.length > 0) {
                    // Wraps around, e.g. with three modes index 2 steps to 0.
                    flashIndex = (flashIndex + 1) % flashModes.length;
                    showFlashMode();
                    listener.onFlashModeSelected(flashIndex);
                }
            }
        });
        addView(flashButton);
        switchButton = new Button(context);
        switchButton.setId(R.id.btn_camera_change);
        switchButton.setText(R.string.camera_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(3);
                }
            }
        });
        addView(switchButton);
        showFlashMode();
    }

    public final void setOptionListener(ShootModeListener listener) {
        this.listener = listener;
    }

    public final void setFlashModes(String[] modes) {
        flashModes = modes;
        // A new list always starts at its first mode.
        flashIndex = 0;
        showFlashMode();
    }

    public final void setCurrentFlashMode(String mode) {
        // An unknown mode leaves the index as it was; if a name repeats, the last match wins.
        for (int i = 0; i < flashModes.length; i++) {
            if (flashModes[i].equals(mode)) {
                flashIndex = i;
            }
        }
        showFlashMode();
    }

    public final void setFlashEnabled(boolean enabled) {
        flashButton.setEnabled(enabled);
        showFlashMode();
    }

    /** Shows the flash button (tablets always have it). */
    public final void setMenuVisible(boolean visible) {
        // Shown if any of the three holds, so with a non-empty mode list the button stays visible
        // even when visible is false.
        flashButton.setVisibility(visible || tabletMode || flashModes.length > 0 ? VISIBLE : GONE);
    }

    public final void setTabletMode(boolean tablet) {
        // Only stored; it takes effect at the next setMenuVisible.
        tabletMode = tablet;
    }

    /** Shows or hides the options past the flash (the camera switch). */
    public final void setExtraOptionsVisible(boolean visible) {
        switchButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Nothing of the options stays open. */
    public final void closeMenu() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The flash button stays disabled while there are no modes, whatever enabled is.
        flashButton.setEnabled(enabled && flashModes.length > 0);
        switchButton.setEnabled(enabled);
    }

    private void showFlashMode() {
        // Shows "off" when there are no modes or the button is disabled, so the label never
        // indexes an empty array.
        String mode = flashModes.length == 0 || !flashButton.isEnabled() ? "off" : flashModes[flashIndex];
        flashButton.setText(getResources().getString(R.string.camera_flash, mode));
    }
}
