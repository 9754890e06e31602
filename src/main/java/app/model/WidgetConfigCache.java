/*
 * Remembers, per widget id, the battery values last drawn, so widgets are redrawn only when
 * something they show has changed. needsUpdate compares a new BatteryEvent with the stored values,
 * and store records them after drawing; the map lives only in memory, in the one instance from
 * getInstance.
 */
package app.model;

import java.util.HashMap;

import battery.BatteryEvent;
import base.AppContext;

class WidgetConfigCache
{

    private static WidgetConfigCache instance;


    /**
     * Keys are widget ids; values are CachedValues.
     */
    private HashMap cache;

    public WidgetConfigCache()
    {
        cache = new HashMap();
    }

    /**
     * Applies only to layout mode 3, where val selects which change counts: 3 temperature, 4
     * voltage, 5 voltage or health, 6 health, 7 more than 60000 ms since storing, 8 the stored
     * plugged value against getElectricCharge. Any other mode or val gives false.
     */
    private boolean matchesRule(int layoutMode, int val, BatteryEvent event, CachedValues values) {
        boolean flag1 = false;
        if (layoutMode == 3)
        {
            switch (val)
            {
                case 3: // '\003'
                    flag1 = BatteryEvent.temperatureChanged(CachedValues.getTemperature(values), event.getTemperature());
                    break;

                case 4: // '\004'
                    flag1 = BatteryEvent.voltageChanged(CachedValues.getVoltage(values), event.getVoltage());
                    break;

                case 5: // '\005'
                    // Rule 5 redraws on either a voltage or a current change.
                    if (BatteryEvent.voltageChanged(CachedValues.getVoltage(values), event.getVoltage()) || BatteryEvent.healthChanged(CachedValues.getHealth(values), event.getHealth(AppContext.getInstance())))
                        flag1 = true;
                    break;

                case 6: // '\006'
                    flag1 = BatteryEvent.healthChanged(CachedValues.getHealth(values), event.getHealth(AppContext.getInstance()));
                    break;

                case 7: // '\007'
                    // abs counts a clock that moved backwards as elapsed time too.
                    if (Math.abs(System.currentTimeMillis() - CachedValues.getTimestamp(values)) > 60000L)
                        flag1 = true;
                    break;

                case 8: // '\b'
                    flag1 = BatteryEvent.pluggedChanged(CachedValues.getPlugged(values), event.getElectricCharge(AppContext.getInstance()));
                    break;
            }
        } else
        {
            return false;
        }
        return flag1;
    }

    public static WidgetConfigCache getInstance() {
        if (instance == null)
        {
            synchronized (WidgetConfigCache.class)
            {
                if (instance == null)
                    instance = new WidgetConfigCache();
            }
        }
        return instance;
    }

    /**
     * A null event never triggers a redraw, and an id with nothing stored always does. Outside
     * mode 3 only the charge value or the state matter; in mode 3 themeIndex serves as the rule
     * number for matchesRule, and a state change still forces a redraw. Example: mode 3, theme
     * index 7, same state, stored 30 s ago gives false.
     */
    boolean needsUpdate(int id, BatteryEvent batteryevent, int layoutMode, int themeIndex, String themeName) {
        boolean flag = true;
        if (batteryevent == null)
        {
            return false;
        }
        CachedValues cachedvalues = (CachedValues)cache.get(id);
        if (cachedvalues == null)
        {
            return flag;
        }
        if (layoutMode != 3)
        {
            if (BatteryEvent.valueChanged(CachedValues.getValue(cachedvalues), batteryevent.getValue()) || CachedValues.getState(cachedvalues) != batteryevent.getState())
                return flag;
            else
                return false;
        }
        if (matchesRule(layoutMode, themeIndex, batteryevent, cachedvalues) || CachedValues.getState(cachedvalues) != batteryevent.getState())
            return flag;
        else
            return false;
    }

    /**
     * The first store for an id creates its entry; later stores overwrite it in place and reset
     * its timestamp, which restarts the 60000 ms window of rule 7.
     */
    public void store(int id, BatteryEvent battery) {
        CachedValues cachedvalues = (CachedValues)cache.get(id);
        if (cachedvalues == null)
        {
            HashMap hashmap = cache;
            CachedValues cachedvalues1 = new CachedValues(battery);
            hashmap.put(id, cachedvalues1);
        } else
        {
            cachedvalues.update(battery);
        }
    }

    /**
     * Snapshot of the fields the rules compare, filled from a BatteryEvent by update; health and
     * plugged are read through the app context.
     */
    private class CachedValues
    {
        private float value;
        private int state;
        private float temperature;
        private float voltage;
        private int health;
        private int plugged;
        private long timestamp;

        /**
         * The static accessors take the instance as an argument and serve the outer class's
         * comparisons.
         */
        static float getValue(CachedValues cachedValues) {
            return cachedValues.value;
        }

        static int getPlugged(CachedValues cachedValues) {
            return cachedValues.plugged;
        }

        static int getHealth(CachedValues cachedValues) {
            return cachedValues.health;
        }

        static int getState(CachedValues cachedValues) {
            return cachedValues.state;
        }

        static float getTemperature(CachedValues cachedValues) {
            return cachedValues.temperature;
        }

        static float getVoltage(CachedValues cachedValues) {
            return cachedValues.voltage;
        }

        static long getTimestamp(CachedValues cachedValues) {
            return cachedValues.timestamp;
        }

        public CachedValues(BatteryEvent event) {
            update(event);
        }

        public void update(BatteryEvent battery) {
            value = battery.getValue();
            state = battery.getState();
            temperature = battery.getTemperature();
            voltage = battery.getVoltage();
            health = battery.getHealth(AppContext.getInstance());
            plugged = battery.getElectricCharge(AppContext.getInstance());
            timestamp = System.currentTimeMillis();
        }
    }

}
