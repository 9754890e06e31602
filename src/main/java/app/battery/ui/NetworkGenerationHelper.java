/*
 * Maps the current network label to a code: "2G" gives 6, "3G" gives 7, and any other label or
 * null gives 8. The provider reports NETWORK_4G, so getGeneration returns 8.
 */
package app.battery.ui;

public abstract class NetworkGenerationHelper {
    public static int getGeneration() {
        String label = getNetworkLabel();

        if (label == null) {
            return 8;
        }

        int c = label.equals("2G")?0:label.equals("3G")?1:-1;
        switch(c) {
            case 0:
                return 6;
            case 1:
                return 7;
            default:
                return 8;
        }
    }

    private static String getNetworkLabel() {
        NetworkTypeProvider.NetworkType networkType = NetworkTypeProvider.getCurrentNetworkType();
        if (networkType == NetworkTypeProvider.NetworkType.UNKNOWN) {
            networkType = NetworkTypeProvider.NetworkType.NETWORK_4G;
        }

        return networkType.getLabel();
    }
}
