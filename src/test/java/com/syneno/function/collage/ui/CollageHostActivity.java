/*
 * Stands in as a collage layout's host in tests: every controller callback does nothing except
 * select, which records the chosen item for a test to read.
 */
package com.syneno.function.collage.ui;

import com.android.absbase.ui.BaseActivity;

/** Hosts a CollageRelativeLayout in the tests: its context must be a BaseActivity and a CollageController. */
public class CollageHostActivity extends BaseActivity implements CollageController {
    /**
     * The last item passed to select, null until the layout selects one.
     */
    CollageItem selected;

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSave() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onMove(float scale, float radius) {
    }

    @Override
    public void select(CollageItem collageItem) {
        selected = collageItem;
    }

    @Override
    public void dragItem(CollageItem collageItem, float dx, float dy) {
    }

    @Override
    public void transformItem(CollageItem collageItem, float scale, float radius, float x, float y) {
    }
}
