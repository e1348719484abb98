/*
 * Animates a view's transformation by interpolating the nine values of one Matrix toward those of
 * another. The constructor or the two setters copy each matrix and cache its values as an array.
 * On every frame applyTransformation blends each differing entry linearly by the interpolated time
 * and loads the blend into the Transformation's matrix.
 */
package com.syneno.function.view;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixAnimation extends Animation {

    // 起始Matrix
    private Matrix mFromMatrix = new Matrix();
    // 终点Matrix
    private Matrix mToMatrix = new Matrix();

    private float[] mFromValues = new float[9]; // to store the original values

    private float[] mToValues = new float[9]; // to store the target values

    private float[] mCurrentValues = new float[9]; // to store current values

    public MatrixAnimation(Matrix from, Matrix to) {
        if (from == null || to == null) {
            throw new IllegalArgumentException("from and to can not be null!");
        }
        mFromMatrix.set(from);
        mFromMatrix.getValues(mFromValues);
        mFromMatrix.getValues(mCurrentValues); // 一开始的当前值就是原始值
        mToMatrix.set(to);
        mToMatrix.getValues(mToValues);
    }

    public void setFromMatrix(Matrix from) {
        mFromMatrix.set(from);
        mFromMatrix.getValues(mFromValues);
        mFromMatrix.getValues(mCurrentValues); // 一开始的当前值就是原始值
    }

    public void setToMatrix(Matrix to) {
        mToMatrix.set(to);
        mToMatrix.getValues(mToValues);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (t == null) {
            return;
        }

        // Matrix.getValues yields the nine entries of a 3x3 matrix, hence the fixed bound.
        for (int i = 0; i < 9; i++) {
            float fromVal = mFromValues[i];
            float toVal = mToValues[i];

            // Entries equal in both matrices are skipped and keep the start value copied into
            // mCurrentValues.
            if (fromVal != toVal) {
                // Linear blend: from 1 to 3 at interpolatedTime 0.25 gives 1 + 2 * 0.25 = 1.5.
                mCurrentValues[i] = fromVal + (toVal - fromVal) * interpolatedTime;
            }
        }

        t.getMatrix().setValues(mCurrentValues);
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
