/*
 * Base type for each unit: subclass constructors set the public name and code, and each subclass
 * supplies its type constant and icon. Parcelling writes only the type and code. The creator
 * passes them to InfoUnitFactory, which builds a new unit and looks up its name again.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ch.garmevio.common.app.GarmevioApp;

public abstract class InfoUnit implements Cloneable, Parcelable {
	/**
	 * Variables
	 */
	public String name;
	public int code;
	
	/**
	 * Unit type constants
	 */
	public static final int TYPE_CHARGE_LEVEL = 0;
	public static final int TYPE_CATEGORY = 1;
	public static final int TYPE_ESTIMATION = 2;
	public static final int TYPE_ADDITIONAL = 3;
	public static final int TYPE_EMPTY = 4;
	public static final int TYPE_BATTERY_ONLY = 5;
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		// Type goes first and code second, and createFromParcel reads them in that same order, so
		// both sides must change together.
		out.writeInt(getType());
		out.writeInt(code);		
	}

	/**
	 * Parcelable 
	 */
	public static final Parcelable.Creator<InfoUnit> CREATOR = new Parcelable.Creator<InfoUnit>() {

		@Override
		public InfoUnit createFromParcel(Parcel in) {		
			int type = in.readInt();
			int code = in.readInt();
			
			// Battery information is null here, so a current-usage estimation comes back with its
			// plain label rather than the drain or charge one.
			InfoUnit unit = InfoUnitFactory.createInfoUnit(GarmevioApp.getAppContext(), type, code, null);
			return unit;
		}

		@Override
		public InfoUnit[] newArray(int size) {
			return new InfoUnit[size];
		}
    	
    };
    
    
	/**
	 * abstract methods
	 */
	public abstract int getType();	
	public abstract Bitmap getBitmap(Context context);
	
	/**
	 * common methods
	 */
	@Override
	public InfoUnit clone() {
		InfoUnit ou = null;
		
		try{
			// The class implements Cloneable, so super.clone gives a shallow copy that shares the
			// name string.
			ou = (InfoUnit) super.clone();			
		}catch(CloneNotSupportedException ex){
		}
		
		return ou;
	}
}
