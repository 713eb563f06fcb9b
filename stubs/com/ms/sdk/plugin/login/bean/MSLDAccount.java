/* Stand-in for the publisher SDK's signed-in account bean. */
package com.ms.sdk.plugin.login.bean;

public class MSLDAccount {
    public String playerId;
    public String loginType;
}
