/* Stand-in for the publisher SDK's log event: one custom event for dlog. */
package com.ms.sdk.base.custom.report.sdklog;

public class SdkLogInfo {
    public final String eventId;
    public final String eventParam;
    public final String eventParamValue;
    public final String extStr;

    public SdkLogInfo(String eventId, String eventParam, String eventParamValue, String extStr) {
        this.eventId = eventId;
        this.eventParam = eventParam;
        this.eventParamValue = eventParamValue;
        this.extStr = extStr;
    }
}
