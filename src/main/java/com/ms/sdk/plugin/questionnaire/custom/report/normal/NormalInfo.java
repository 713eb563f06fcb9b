/*
 * Holds the four values of one report event; NormalReportAspectJ reports them when this object is
 * the first argument of an annotated method.
 */
package com.ms.sdk.plugin.questionnaire.custom.report.normal;

public class NormalInfo {
    public String eventId;
    public String eventParam;
    public String eventParamValue;
    public String eventExtValue;

    public NormalInfo(String eventId, String eventParam, String eventParamValue, String eventExtValue) {
        this.eventId = eventId;
        this.eventParam = eventParam;
        this.eventParamValue = eventParamValue;
        this.eventExtValue = eventExtValue;
    }
}
