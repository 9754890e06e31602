/*
 * Lists network types with display labels and reports the current one, which is always NETWORK_4G.
 * UNKNOWN's label is read from a string resource when the enum initializes, so AppContext must
 * already hold a context.
 */
package app.battery.ui;

import base.AppContext;

public abstract class NetworkTypeProvider {
    public enum NetworkType {
        UNKNOWN(AppContext.getContext().getString(2131886786)),
        NETWORK_2G("2G"),
        NETWORK_3G("3G"),
        NETWORK_4G("4G");

        private String label;

        private NetworkType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public static NetworkType getCurrentNetworkType() {
        return NetworkType.NETWORK_4G;
    }
}
