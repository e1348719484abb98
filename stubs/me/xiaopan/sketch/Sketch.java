// Stand-in for the Sketch image loader (me.xiaopan.sketch), of which the app uses only the memory
// cache that ImageLoader clears on low memory: one instance per application, holding its configuration.
package me.xiaopan.sketch;

import android.content.Context;

public final class Sketch {
    private static Sketch instance;

    private final Configuration configuration = new Configuration();

    public static synchronized Sketch with(Context context) {
        if (instance == null) {
            instance = new Sketch();
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
