/*
 * Selects which graph theme the print manager applies before capturing the graph.
 */
package ch.garmevio.battery.core.graph.print;

public enum BatteryGraphPrintColorTheme {
    LIGHT,
    DARK
}
