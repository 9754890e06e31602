package ch.garmevio.battery.core.graph.additional_data;

public enum BatteryAdditionalDataTypeEnum {
    SCREEN_ON ("Screen On"),
    WIFI ("WiFi"),
    BLUETOOTH ("Bluetooth"),
    MOBILE_INTERNET ("Mobile Internet");

    private String label;

    private BatteryAdditionalDataTypeEnum(String label){
        this.label = label;
    }

    public String getLabel(){
        return this.label;
    }

    /**
     * Find enum by label
     *
     * @param label - label of enum you want
     * @return enum for specified label
     */
    public static BatteryAdditionalDataTypeEnum fromLabel(String label) {
        for (BatteryAdditionalDataTypeEnum badte : values()) {
            if (badte.getLabel().equals(label)) {
                return badte;
            }
        }
        return null;
    }
}
