// Stand-in for TapSense's SDK: why a load failed.
package com.tapsense.android.publisher;

public enum TSErrorCode {
    NO_AD_UNIT_ID
}
