// Stand-in for the maker's remote-config service: told when a config entry changes.
package com.remote.config.cloud.manager;

public interface ConfigListener {
    void onConfigChanged();
}
