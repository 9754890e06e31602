package ch.garmevio.common.tools;

/**
 * The app store a build is made for (the build flavour's "store" dimension).
 */
public enum AppStore {
    GOOGLE("google", "Google Play"),
    AMAZON("amazon", "Amazon Appstore"),
    CHINA("china", "China");

    private final String key;
    private final String storeName;

    AppStore(String key, String storeName) {
        this.key = key;
        this.storeName = storeName;
    }

    /**
     * The store for a flavour key such as "china"; unknown keys mean Google Play.
     */
    public static AppStore fromName(String key) {
        for (AppStore store : values()) {
            if (store.key.equals(key))
                return store;
        }
        return GOOGLE;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getName() {
        return storeName;
    }

    public boolean isChinaStore() {
        return this == CHINA;
    }

    /**
     * Stores without an in-app link to the pro edition hide the "get pro" entry.
     */
    public boolean hideBuyPro() {
        return isChinaStore();
    }
}
