/*
 * Stand-in for the Udesk customer-service chat SDK's UdeskConfig (see UdeskSDKManager): holds the user
 * info the chat is opened with.
 */
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {

    public final Map<String, String> defaultUserInfo;
    public final Map<String, String> updateUserInfo;

    UdeskConfig(Builder builder) {
        this.defaultUserInfo = builder.defaultUserInfo;
        this.updateUserInfo = builder.updateUserInfo;
    }

    public static class Builder {
        private Map<String, String> defaultUserInfo;
        private Map<String, String> updateUserInfo;

        public Builder setDefualtUserInfo(Map<String, String> info) {
            this.defaultUserInfo = info;
            return this;
        }

        public Builder setUpdateDefualtUserInfo(Map<String, String> info) {
            this.updateUserInfo = info;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(this);
        }
    }
}
