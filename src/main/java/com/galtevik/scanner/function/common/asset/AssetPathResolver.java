package com.galtevik.scanner.function.common.asset;

/**
 * The path under which a player or loader finds a file shipped in the app's assets.
 */
public final class AssetPathResolver {
    private static final String ASSET_ROOT = "file:///android_asset/";

    private AssetPathResolver() {
    }

    public static String resolve(String name) {
        return ASSET_ROOT + name;
    }
}
