// Stand-in for InMobi SDK InMobiAdRequestStatus.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_ERROR, NETWORK_UNREACHABLE, NO_FILL, REQUEST_INVALID, REQUEST_PENDING, REQUEST_TIMED_OUT,
        INTERNAL_ERROR, SERVER_ERROR, AD_ACTIVE, EARLY_REFRESH_REQUEST, AD_NO_LONGER_AVAILABLE,
        MISSING_REQUIRED_DEPENDENCIES, REPETITIVE_LOAD, GDPR_COMPLIANCE_ENFORCED, GET_SIGNALS_CALLED_WHILE_LOADING,
        LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING, INVALID_RESPONSE_IN_LOAD, MONETIZATION_DISABLED,
        CALLED_FROM_WRONG_THREAD, CONFIGURATION_ERROR, LOW_MEMORY
    }

    private final StatusCode statusCode;
    private String message;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
        switch (statusCode) {
            case NO_FILL:
                message = "Ad request successful but no ad served.";
                break;
            case NETWORK_UNREACHABLE:
                message = "Network Error. Please check your network connection and try again.";
                break;
            case MISSING_REQUIRED_DEPENDENCIES:
                message = "SDK could not be initialized; a required dependency is missing.";
                break;
            // Codes other than the three above get their bare enum name as the message in this
            // stub, while the InMobi SDK gives each code a descriptive text.
            default:
                message = statusCode.name();
        }
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
