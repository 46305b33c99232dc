// Stand-in for Smaato's SDK: the error code a failed native load reports.
package com.smaato.soma;

public enum ErrorCode {
    NO_AD_AVAILABLE
}
