// Stand-in for InMobi's SDK: init is accepted; the ad objects answer from their placement ids.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    /** Accepts the account id; nothing is fetched. */
    public static void init(Context context, String accountId) {
    }
}
