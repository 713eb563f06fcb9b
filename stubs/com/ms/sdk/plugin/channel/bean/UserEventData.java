/* Stand-in for the publisher SDK's channel user event bean. */
package com.ms.sdk.plugin.channel.bean;

public class UserEventData {
    public String realNameFlag;
    public String minors;
    public String age;
}
