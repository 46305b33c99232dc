// Stand-in for InMobi's SDK: the status a failed load reports.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    /**
     * Only NO_FILL here; InMobi's enum has more codes.
     */
    public enum StatusCode { NO_FILL }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    /** The answer to a load for a placement id that is not positive. */
    static InMobiAdRequestStatus noFill(long placementId) {
        return new InMobiAdRequestStatus(StatusCode.NO_FILL, "No ad for placement " + placementId);
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
