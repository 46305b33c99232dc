// Stand-in for Instreamatic's SDK: the site and player an audio ad is requested for.
package com.instreamatic.adman;

public final class AdmanId {

    public final int siteId;
    public final int playerId;

    private AdmanId(int siteId, int playerId) {
        this.siteId = siteId;
        this.playerId = playerId;
    }

    public static AdmanId siteAndPlayerId(int siteId, int playerId) {
        return new AdmanId(siteId, playerId);
    }
}
