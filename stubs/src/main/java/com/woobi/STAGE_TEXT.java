// A stand-in for Woobi's SDK: the text stage of a Woobi Pro offer.
package com.woobi;

public enum STAGE_TEXT {
    STAGE_1
}
