package com.brabelor.lib;

import com.brabelor.http.api.AdItem;

/**
 * Implemented by the screen that shows the list; the holders call it on a tap.
 */
public interface HolderInterface {

    void startDetailWeb(String url, int adNo);

    void setCpi(AdItem item);

    void startCsWeb(String url);
}
