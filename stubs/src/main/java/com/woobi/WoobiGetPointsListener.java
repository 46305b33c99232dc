// A stand-in for Woobi's SDK: hears the points a completed offer earned.
package com.woobi;

public interface WoobiGetPointsListener {

    void onPointsRetrieved(double points);
}
