/*
 * Full-screen legend activity that explains the graph's background colours. It takes four rows
 * from the layout, gives each a gradient swatch for one plugged state, an icon and a label, and
 * closes on a tap. onCreate reads the graph mode first because the swatch gradients depend on it.
 * findViews must then fill the row arrays before the three show methods index slots 0 to 3.
 */
package ch.garmevio.battery.core.graph;

import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.tools.Tools;

public class BatteryGraphMapLegend extends SMTBaseActivity {

	/**
	 * Intent extra key for the graph mode. The starting intent must carry extras, and getInt
	 * yields 0 when this key is absent.
	 */
	public static final String INTENT_EXTRA_INT_GRAPHMODE =
			"GRAPHMODE";

	
	private int graph_mode;
	
	//SET WHEN INTENT FIRED

	private View[] mDrawable;
	private ImageView[] mIcon;
	private TextView[] mDescription;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_graph_map_legend);
		
		graph_mode = getIntent().getExtras().getInt(INTENT_EXTRA_INT_GRAPHMODE);
		
		findViews();
		
		showColors();
		showIcons();
		showDescriptions();
	}
	
	/**
	 * Binds the first four children of mItemsRoot to slots 0 to 3. With fewer children the arrays
	 * stay full of nulls, so the layout must provide at least four rows.
	 */
	private void findViews() {
		mDrawable = new View[4];
		mIcon = new ImageView[4];
		mDescription = new TextView[4];
		ViewGroup root = (ViewGroup) findViewById(R.id.mItemsRoot);
		
		int count = root.getChildCount();
		if (count >= 4)
		{
			for (int i = 0; i < 4; i++) {
				View item = root.getChildAt(i);
				mDrawable[i] = item.findViewById(R.id.mDrawable);
				mIcon[i] = (ImageView) item.findViewById(R.id.mIcon);
				mDescription[i] = (TextView) item.findViewById(R.id.mDescription);
				
				// Wireless charging item
				if (i == 3 && Build.VERSION.SDK_INT < 17) 
					item.setVisibility(View.GONE);
				
				if (graph_mode != 3 && i > 3) 
					item.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Uses the graph mode read in onCreate.
	 */
	private PaintDrawable generateBackgroundGradient(int plugged) {
		return generateBackgroundGradient(graph_mode, plugged);
	}
	
	/**
	 * Generates the background gradient for the given graph mode and plugged state.
	 */
	private PaintDrawable generateBackgroundGradient(final int graph_mode, final int plugged) {
		// The factory is asked for a new shader whenever the drawable is resized, so the gradient
		// always spans the swatch's real width and height.
		ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				RectF gradient_viewport = new RectF(0, 0, width, height);
				Shader shader = BatteryGraph.createGradient(gradient_viewport,
						BatteryGraph.getColorPair(graph_mode, plugged));
				return shader;
			}
		};
		PaintDrawable drawable = new PaintDrawable();
		drawable.setShape(new RectShape());
		drawable.setShaderFactory(sf);
		
		return drawable;
	}
	
	private void showColors()
	{
		// Plugged states: unplugged, AC, USB, wireless
		mDrawable[0].setBackgroundDrawable(generateBackgroundGradient(0));
		mDrawable[1].setBackgroundDrawable(generateBackgroundGradient(1));
		mDrawable[2].setBackgroundDrawable(generateBackgroundGradient(2));
		// The fourth slot passes plugged value 4, not 3, so slot index and plugged state differ
		// here.
		mDrawable[3].setBackgroundDrawable(generateBackgroundGradient(4));
	}
	
	/**
	 * Only the AC and USB rows get icons here; rows 0 and 3 keep whatever their layout defines.
	 */
	private void showIcons()
	{
		mIcon[1].setImageResource(R.drawable.mode_white_charge_ac);
		mIcon[2].setImageResource(R.drawable.mode_white_charge_usb);
	}
	
	private void showDescriptions()
	{
		mDescription[0].setText(R.string.graph_device_unplugged);
		// The shared plugged string carries a #1 placeholder, which is replaced by the charger
		// name.
		mDescription[1].setText(getString(R.string.graph_device_plugged).replace("#1", getString(R.string.charger_ac)));
		mDescription[2].setText(getString(R.string.graph_device_plugged).replace("#1", "USB"));
		mDescription[3].setText(getString(R.string.graph_device_plugged).replace("#1", getString(R.string.charger_wireless)));
	}

	/**
	 * Position of the last ACTION_DOWN, compared with the ACTION_UP position below.
	 */
	private float mLastTapX;
	private float mLastTapY;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mLastTapX = event.getX();
			mLastTapY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Closes only when the finger lifts within 5 dp of where it went down on both axes. A
			// tap anywhere therefore dismisses the legend, while a drag does not: a 3 dp move
			// finishes it, a 6 dp move does not.
			if ((Math.abs(mLastTapX - event.getX()) < Tools.dpToPx(5.0f)) &&
				(Math.abs(mLastTapY - event.getY()) < Tools.dpToPx(5.0f)))
				finish();
		}
		return super.dispatchTouchEvent(event);
	}
}
