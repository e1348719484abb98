package com.syneno.function.graffiti;

import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

public class PointList {
    private List<PointF> points = new LinkedList<PointF>();

    public void add(PointF point) {
        points.add(point);
    }

    public int size() {
        return points.size();
    }

    public PointF get(int index) {
        if (index >= points.size() || index < 0) {
            return new PointF(0f, 0f);
        }
        return points.get(index);
    }

    public void clear() {
        points.clear();
    }
}
