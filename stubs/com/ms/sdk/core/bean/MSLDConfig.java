/* Stand-in for the publisher SDK's core configuration bean. */
package com.ms.sdk.core.bean;

public class MSLDConfig {
    public String channelId;
}
