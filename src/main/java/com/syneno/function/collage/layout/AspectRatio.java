/*
 * Defines a fixed set of aspect-ratio presets. Each preset pairs a numeric id, a drawable
 * resource, a float ratio and a display label, and VALUES lists all nine. Equality and isSameRatio
 * compare presets by id only.
 */
package com.syneno.function.collage.layout;

import com.syneno.R;

public class AspectRatio {
    int id;
    int resId;
    float ratio;
    String label;

    /**
     * Private, so the static constants below are the only instances this class creates.
     */
    private AspectRatio(int id, int resId, float ratio, String label) {
        this.id = id;
        this.resId = resId;
        this.ratio = ratio;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public int getResId() {
        return resId;
    }

    public float getRatio() {
        return ratio;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone; ratio, resId and label are not compared, so any AspectRatio
        // with id 11 equals ONE_TO_ONE.
        return this == o || o instanceof AspectRatio && getId() == ((AspectRatio) o).getId();
    }

    public static boolean isSameRatio(AspectRatio ra1, AspectRatio ra2) {
        // Accepts nulls: two nulls match by identity, and a null first argument against a non-null
        // second gives false. A non-null first argument defers to equals, which returns false for
        // null.
        return ra1 == ra2 || (ra1 != null && ra1.equals(ra2));
    }

    /**
     * Each ratio is the label's first number divided by its second, e.g. 4:5 gives 0.8 and 16:9
     * gives about 1.778.
     */
    public static final AspectRatio ONE_TO_ONE = new AspectRatio(11,
            R.drawable.gird_icon_11,
            1.f,
            "1:1");
    public static final AspectRatio FOUR_TO_FIVE = new AspectRatio(45,
            R.drawable.gird_icon_45,
            0.8f,
            "4:5");
    public static final AspectRatio FOUR_TO_THREE = new AspectRatio(43,
            R.drawable.gird_icon_43,
            4.f/3,
            "4:3");
    public static final AspectRatio TWO_TO_ONE = new AspectRatio(21,
            R.drawable.gird_icon_21,
            2.f,
            "2:1");
    public static final AspectRatio TWO_TO_THREE = new AspectRatio(23,
            R.drawable.gird_icon_23,
            2.f/3,
            "2:3");
    public static final AspectRatio COVER = new AspectRatio(820312,
            R.drawable.gird_icon_cover,
            2.628205f,
            "Cover");
    public static final AspectRatio SIXTEEN_TO_NINE = new AspectRatio(169,
            R.drawable.gird_icon_169,
            16.f/9,
            "16:9");
    public static final AspectRatio NINE_TO_SIXTEEN = new AspectRatio(916,
            R.drawable.gird_icon_916,
            9.f/16,
            "9:16");
    public static final AspectRatio THREE_TO_FOUR = new AspectRatio(34,
            R.drawable.gird_icon_34,
            3.f/4,
            "3:4");
    /**
     * Keeps the declaration order, so index 0 is ONE_TO_ONE and index 8 is THREE_TO_FOUR.
     */
    public static final AspectRatio[] VALUES = {ONE_TO_ONE,
            FOUR_TO_FIVE,
            FOUR_TO_THREE,
            TWO_TO_ONE,
            TWO_TO_THREE,
            COVER,
            SIXTEEN_TO_NINE,
            NINE_TO_SIXTEEN,
            THREE_TO_FOUR};
}
