/*
 * Decides whether an app widget needs redrawing by comparing current battery readings with the
 * readings recorded when that widget was last posted. One shared instance keeps a snapshot per
 * widget id. Callers ask isWidgetUpdateNeeded first and, after redrawing, call widgetUpdated so
 * the next comparison uses the new values. A widget never recorded always needs an update, and a
 * null reading never does.
 */
package ch.garmevio.battery.core.widgets;

import ch.garmevio.battery.core.tools.BatteryInformation;

import java.util.HashMap;

public class WidgetsUpToDate {
	/**
	 * Created lazily by getInstance with a check, lock and second check, so concurrent first calls
	 * build only one instance.
	 */
	private static WidgetsUpToDate mInstance = null;
	
	private HashMap<Integer, WidgetUpdatedData> mWidgets = new HashMap<Integer, WidgetUpdatedData>();
	
	public static WidgetsUpToDate getInstance(){
		if(mInstance==null){
			synchronized (WidgetsUpToDate.class) {
				if (mInstance == null) {
					mInstance = new WidgetsUpToDate();
				}
			}
        }
        return mInstance;
    }	
	
	public boolean isWidgetUpdateNeeded(int appWidgetId, BatteryInformation batteryInfo, int unit_type_1, int unit_code_1){
		boolean updateNeeded = false;
		if(batteryInfo!=null){
			WidgetUpdatedData lastPostedData_1 = this.mWidgets.get(appWidgetId);
			if(lastPostedData_1==null){
				updateNeeded = true;
			}else{
				// Charge level and plug state are checked for every widget; the extra type and
				// code only add further reasons to redraw.
				if(BatteryInformation.chargeLevelDiffers(lastPostedData_1.mLastPosted_ChargeLevel, batteryInfo.getChargeLevel()) ||
					lastPostedData_1.mLastPosted_Plugged != batteryInfo.getPlugged() ||
					checkItemForUpdatesRequiredByAdditionalType(unit_type_1, unit_code_1, batteryInfo, lastPostedData_1)){
						updateNeeded = true;
				}
			}
		}
		return updateNeeded;
	}
	
	/**
	 * Only type 3 with code 3, 4 or 5 can request a redraw; any other combination returns false.
	 */
	private boolean checkItemForUpdatesRequiredByAdditionalType(int unit_type, int unit_code, BatteryInformation info, WidgetUpdatedData lastPostedData){
		boolean updateNeeded = false;
		// unit type 3: additional battery properties
		if(unit_type == 3){
			switch (unit_code) {
				case 3:{
					// temperature
					updateNeeded = BatteryInformation.temperatureDiffers(lastPostedData.mLastPosted_Temperature, info.getTemperature());
					break;
				}
				case 4:{
					// voltage
					updateNeeded = BatteryInformation.voltageDiffers(lastPostedData.mLastPosted_Voltage, info.getVoltage());				
					break;
				}
				case 5:{
					// time: refresh at most once a minute
					updateNeeded = (Math.abs(System.currentTimeMillis() - lastPostedData.mUpdatedTime)>60000);
					break;
				}
			}
		}
		return updateNeeded;
	}
	
	public void widgetUpdated(int appWidgetId, BatteryInformation batteryInfo){
		WidgetUpdatedData lastPostedData_2 = this.mWidgets.get(appWidgetId);
		if(lastPostedData_2==null){
			// The snapshot and its timestamp are taken from batteryInfo now, and set dereferences
			// it, so batteryInfo must not be null here.
			lastPostedData_2 = new WidgetUpdatedData(batteryInfo);
			this.mWidgets.put(appWidgetId, lastPostedData_2);
		}else{
			lastPostedData_2.set(batteryInfo);
		}		
	}
	
	private class WidgetUpdatedData{
		private float mLastPosted_ChargeLevel;
		private int mLastPosted_Plugged;
		private float mLastPosted_Temperature;
		private float mLastPosted_Voltage;
		private long mUpdatedTime;
			
		public WidgetUpdatedData(BatteryInformation batteryInfo){
			this.set(batteryInfo);
		}
		
		public void set(BatteryInformation batteryInfo){
			mLastPosted_ChargeLevel = batteryInfo.getChargeLevel();
			mLastPosted_Plugged = batteryInfo.getPlugged();			
			mLastPosted_Temperature = batteryInfo.getTemperature();
			mLastPosted_Voltage = batteryInfo.getVoltage();
			mUpdatedTime = System.currentTimeMillis();
		}
	}
}
