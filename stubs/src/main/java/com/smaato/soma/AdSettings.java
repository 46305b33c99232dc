// Stand-in for Smaato's SDK: the publisher and ad space ids an ad is requested for.
package com.smaato.soma;

/**
 * Both ids start at 0, which counts as not given.
 */
public class AdSettings {

    private long publisherId;
    private long adspaceId;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    /** True when both ids were given (non-zero). */
    public boolean hasIds() {
        return publisherId != 0 && adspaceId != 0;
    }

    @Override
    public String toString() {
        return publisherId + "/" + adspaceId;
    }
}
