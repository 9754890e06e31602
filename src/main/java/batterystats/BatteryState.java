/*
 * Mutable holder for four battery flags (charging, fully charged, plugged, present) with plain
 * getters and setters. The setters for charging, present and fully charged return the same
 * instance, so those calls can be chained.
 */
package batterystats;

public class BatteryState {
    private boolean charging;
    private boolean fullyCharged;
    private boolean plugged;
    private boolean present;

    public boolean getCharging() {
        return this.charging;
    }

    public boolean getPlugged() {
        return this.plugged;
    }

    public boolean getPresent() {
        return this.present;
    }

    public boolean getFullyCharged() {
        return this.fullyCharged;
    }

    public BatteryState setCharging(boolean charging) {
        this.charging = charging;
        return this;
    }

    /**
     * Unlike the other three setters this one returns void, so it cannot be placed inside a chain.
     */
    public void setPlugged(boolean plugged) {
        this.plugged = plugged;
    }

    public BatteryState setPresent(boolean present) {
        this.present = present;
        return this;
    }

    public BatteryState setFullyCharged(boolean fullyCharged) {
        this.fullyCharged = fullyCharged;
        return this;
    }
}
