/*
 * Shows a legend for the battery chart with three rows, for unplugged, AC and USB. Each row has a
 * gradient swatch from BatteryGraph for the mode given in the GRAPHMODE extra, an icon and a
 * description. onCreate finds the rows first and then fills colors, icons and texts, each by index
 * into the three arrays that findViews creates. A tap anywhere, meaning press and release within 5
 * dp of each other on both axes, closes the screen.
 */
package ch.garmevio.battery.core;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.battery.core.components.BatteryGraph;
import ch.garmevio.common.tools.Tools;

public class BatteryGraphMapLegend extends Activity {
	
	/**
	 * Intent extra holding the chart mode whose gradients are shown; BatteryGraphActivity sets it
	 * from the graph's current mode.
	 */
	public static final String INTENT_EXTRA_INT_GRAPHMODE = "GRAPHMODE";

	private View[] mDrawable;
	private ImageView[] mIcon;
	private TextView[] mDescription;

	/**
	 * Position of the last ACTION_DOWN, compared with ACTION_UP to detect a tap.
	 */
	private float mLastTapX;
	private float mLastTapY;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.battery_graph_map_legend);
        
        findViews();
        showColors();
        showIcons();
        showDescriptions();
    }
    
    private void findViews()
    {
    	mDrawable = new View[3];
    	mIcon = new ImageView[3];
    	mDescription = new TextView[3];
    	
    	ViewGroup root = (ViewGroup)findViewById(R.id.mItemsRoot);
    	
    	int count = root.getChildCount();
    
    // Only the first three children of mItemsRoot are used, and each must contain views with the
    // ids mDrawable, mIcon and mDescription. With fewer than three children the arrays keep null
    // entries.
    if (count >= 3)
    {
        for (int i = 0; i < 3; i++)
        {
            View item = root.getChildAt(i);

        	mDrawable[i] = item.findViewById(R.id.mDrawable);
        	mIcon[i] = (ImageView)item.findViewById(R.id.mIcon);
        	mDescription[i] = (TextView)item.findViewById(R.id.mDescription);
        }
    }
    }
    
    private void showColors()
    {
        final int graph_mode = this.getIntent().getExtras().getInt(INTENT_EXTRA_INT_GRAPHMODE);
        
    	ShapeDrawable.ShaderFactory sf;
    	PaintDrawable p;
    	
    	// The shader factory is called again for each size, so the gradient spans the swatch's
    	// real width and height. The second argument is the row index, in the same unplugged, AC,
    	// USB order as showDescriptions.
    	sf = new ShapeDrawable.ShaderFactory() {
    	    public Shader resize(int width, int height) {
    	        return BatteryGraph.createGradient(
    	                new RectF(0, 0, width, height),
							BatteryGraph.getGradientColors(graph_mode, 0));
    	    }
    	};
    	p = new PaintDrawable();
    	p.setShape(new RectShape());
    	p.setShaderFactory(sf);
    	mDrawable[0].setBackgroundDrawable(p);
    	
    	sf = new ShapeDrawable.ShaderFactory() {
    	    public Shader resize(int width, int height) {
    	        return BatteryGraph.createGradient(
    	                new RectF(0, 0, width, height),
							BatteryGraph.getGradientColors(graph_mode, 1));
    	    }
    	};
    	p = new PaintDrawable();
    	p.setShape(new RectShape());
    	p.setShaderFactory(sf);
    	mDrawable[1].setBackgroundDrawable(p);
    	
    	sf = new ShapeDrawable.ShaderFactory() {
    	    public Shader resize(int width, int height) {
    	        return BatteryGraph.createGradient(
    	                new RectF(0, 0, width, height),
							BatteryGraph.getGradientColors(graph_mode, 2));
    	    }
    	};
    	p = new PaintDrawable();
    	p.setShape(new RectShape());
    	p.setShaderFactory(sf);
    	mDrawable[2].setBackgroundDrawable(p);
    }
    
    private void showIcons()
    {
    	// Row 0 gets no icon here, so it keeps whatever the layout gives it.
    	mIcon[1].setImageResource(R.drawable.more_charge_ac);
    	mIcon[2].setImageResource(R.drawable.more_charge_usb);
    }
    
    private void showDescriptions()
    {
    	mDescription[0].setText(R.string.graph_device_unplugged);
    	// The "#1" placeholder is replaced with the power source name.
    	mDescription[1].setText(getString(R.string.graph_device_plugged).replace("#1", "AC"));
    	mDescription[2].setText(getString(R.string.graph_device_plugged).replace("#1", "USB"));
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            mLastTapX = ev.getX();
            mLastTapY = ev.getY();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            // The threshold is Tools.dpToPx(5f) on each axis. A finger that moves 3 dp between
            // press and release closes the screen, while a 10 dp drag does not.
            if (Math.abs(mLastTapX - ev.getX()) < Tools.dpToPx(5f) && Math.abs(mLastTapY - ev.getY()) < Tools.dpToPx(5f) )
            {
                finish();
            }
        }

            // Every event still goes to the superclass, so child views receive touches as usual.
            return super.dispatchTouchEvent(ev);
    }
}
