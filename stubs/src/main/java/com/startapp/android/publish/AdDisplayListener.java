// A stand-in for StartApp's SDK: hears what a show reports.
package com.startapp.android.publish;

public interface AdDisplayListener {

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
