/*
 * Each call passes the CustomNumSeekBar itself, with the progress and whether the user moved it.
 */
package com.syneno.ui.view;

/**
 * Progress reports of a CustomNumSeekBar, as SeekBar.OnSeekBarChangeListener gives them.
 */
public interface SeekBarChangeListener {
    void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(CustomNumSeekBar seekBar);

    void onStopTrackingTouch(CustomNumSeekBar seekBar);
}
