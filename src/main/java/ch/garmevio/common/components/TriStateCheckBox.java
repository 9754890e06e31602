/*
 * A compound button that holds one of three check states, and the indeterminate state is reachable
 * only through setState. setState stores the state and refreshes the drawable state, so
 * onCreateDrawableState can add the checked or indeterminate attribute. It then reports the change
 * to the single listener. A click goes through toggle, and SavedState carries the state through
 * instance save and restore.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import res.AttrRes;

/**
 * Checkbox with a third state: "indeterminate".
 */
public class TriStateCheckBox extends CompoundButton
{
	public enum CheckState
	{
		/** Component is cleared */
		UNCHECKED,
		/** Component is neither active nor cleared */
		INDETERMINATE,
		/** Component is checked */
		CHECKED
	}

	public interface OnStateChangeListener
	{
		public void onStateChanged( TriStateCheckBox component, CheckState value );
	}

	/**
	 * One-element attribute sets that are merged into the drawable state; onCreateDrawableState
	 * asks the superclass for one extra slot to hold them.
	 */
	private final static int[] checkedStateSet = new int[] { AttrRes.stateChecked };
	private final static int[] indeterminateStateSet = new int[] { AttrRes.stateIndeterminate };

	private CheckState state = CheckState.UNCHECKED;
	private OnStateChangeListener listener;
	/**
	 * True while the listener callback runs, so a setState call made from inside the callback
	 * still changes and redraws the state but sends no second callback.
	 */
	private boolean notifying;

	public TriStateCheckBox( final Context context, final AttributeSet attrs )
	{
		this( context, attrs, AttrRes.triStateCheckBoxStyle );
	}

	public TriStateCheckBox( final Context context, final AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		init();
	}

	private void init()
	{
		setFocusable( true );
		setClickable( true );
	}

	@Override
	public CharSequence getAccessibilityClassName()
	{
		return TriStateCheckBox.class.getName();
	}

	public CheckState getState()
	{
		return state;
	}

	@Override
	protected int[] onCreateDrawableState( int extraSpace )
	{
		// A null state, which setState or a restored parcel can set, falls back to the plain
		// superclass drawable state.
		if ( state == null )
		{
			return super.onCreateDrawableState( extraSpace );
		}
		switch ( state )
		{
		case UNCHECKED:
			// Do nothing
			return super.onCreateDrawableState( extraSpace );

		case INDETERMINATE:
		{
			final int[] drawableState = super.onCreateDrawableState( extraSpace + 1 );
			mergeDrawableStates( drawableState, indeterminateStateSet );
			return drawableState;
		}

		case CHECKED:
		{
			final int[] drawableState = super.onCreateDrawableState( extraSpace + 1 );
			mergeDrawableStates( drawableState, checkedStateSet );
			return drawableState;
		}
		}
		return super.onCreateDrawableState( extraSpace );
	}

	@Override
	public void onRestoreInstanceState( final Parcelable state )
	{
		// Assumes the parcel is the SavedState built by onSaveInstanceState. Restoring goes
		// through setState, so the listener fires when the restored state differs from the current
		// one.
		final SavedState savedState = (SavedState)state;

		super.onRestoreInstanceState( savedState.getSuperState() );
		setState( savedState.state );
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();

		final SavedState ss = new SavedState( superState );
		ss.state = getState();

		return ss;
	}

	public void setOnStateChangeListener( final OnStateChangeListener listener )
	{
		this.listener = listener;
	}

	public void setState( final CheckState newState )
	{
		if ( state != newState )
		{
			state = newState;
			refreshDrawableState();

			// This could potentially be dangerous:
			// the listener could call setState again, resulting in another event
			// being sent before the first one was done
			if ( !notifying )
			{
				notifying = true;

				if ( listener != null )
				{
					listener.onStateChanged( this, state );
				}
				notifying = false;
			}
		}
	}

	@Override
	public void toggle()
	{
		// UNCHECKED and INDETERMINATE both go to CHECKED, and CHECKED goes to UNCHECKED, so clicks
		// never produce INDETERMINATE.
		switch ( state )
		{
		case UNCHECKED:
			setState( CheckState.CHECKED );
			break;
		case INDETERMINATE:
			setState( CheckState.CHECKED );
			break;
		case CHECKED:
			setState( CheckState.UNCHECKED );
			break;
		}
	}

	static class SavedState extends BaseSavedState
	{
		CheckState state;

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel( Parcel in )
			{
				return new SavedState( in );
			}

			@Override
			public SavedState[] newArray( int size )
			{
				return new SavedState[size];
			}
		};

		SavedState( Parcelable superState )
		{
			super( superState );
		}

		private SavedState( Parcel in )
		{
			super( in );
			// Reads back the value that writeToParcel wrote after the superclass fields; the read
			// order and the write order must stay matched.
			state = (CheckState)in.readValue( null );
		}

		@Override
		public void writeToParcel( Parcel out, int flags )
		{
			super.writeToParcel( out, flags );
			out.writeValue( state );
		}

		@Override
		public String toString()
		{
			return "TriStateCheckBox.SavedTriState{" + Integer.toHexString( System.identityHashCode( this ) ) + " state=" + state.toString() + "}";
		}
	}

}
