// Stand-in for the Smaato SOMA SDK (obfuscated build): the banner state listener; t opens the landing page (a click), S closes it.
package com.smaato.soma;

public interface n {
    void S(BaseView view);

    void t(BaseView view);
}
