// Stand-in for Yandex's SDK: the analytics activation the ads need first.
package com.yandex.metrica;

import android.content.Context;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    /** Accepted; nothing is sent. */
    public static void activate(Context context, String apiKey) {
    }
}
