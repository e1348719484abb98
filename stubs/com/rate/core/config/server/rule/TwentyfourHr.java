// Stand-in for the rate SDK's server rule "at most one prompt a day". No server here: the rule is
// always on, and RateDialogHelper itself checks the 24 hours.
package com.rate.core.config.server.rule;

public class TwentyfourHr {
    public boolean isEnabled() {
        return true;
    }
}
