package base;

/**
 * Licence state of the running app. There is no licence server here, so no licence is ever
 * valid; only the pro edition counts as paid.
 */
public class License {

    private final AppContext app;

    License(AppContext app) {
        this.app = app;
    }

    public boolean isValid() {
        return false;
    }

    public boolean isPro() {
        return app.isProEdition();
    }

    public boolean isPremium() {
        return isPro() || isValid();
    }

    public boolean isFree() {
        return !isPremium();
    }

    public boolean isAdFree() {
        return isPremium();
    }
}
