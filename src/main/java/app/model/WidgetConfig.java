/*
 * Plain holder for one widget's layout and theme settings, with factory methods for three preset
 * shapes and getOrientation deriving an orientation from size, then from columns and rows.
 */
package app.model;

import android.graphics.Point;

public class WidgetConfig
{

    public Point size;
    public int columns;
    public int rows;
    public int layoutMode;
    public int themeIndex;
    public String themeName;

    /**
     * Returns 1 when wider than tall and 2 when taller; a square size falls back to columns and
     * rows, so createTiny (1×1, one column, two rows) gives 1, while 1×1 with one column and one
     * row gives 2. A null size or any other square combination gives 0.
     */
    public int getOrientation()
    {
        if (size != null)
        {
            if (size.x > size.y)
            {
                return 1;
            }
            if (size.y > size.x)
            {
                return 2;
            }
            if (size.x == size.y)
            {
                if (columns == 1 && rows == 1)
                {
                    return 2;
                }
                if (columns == 1 && rows == 2)
                {
                    return 1;
                }
                if (columns == 2 && rows == 1)
                {
                    return 1;
                }
                if (columns == 2 && rows == 2)
                {
                    return 2;
                }
            }
        }
        return 0;
    }

    public WidgetConfig()
    {
    }

    public static WidgetConfig createTiny()
    {
        WidgetConfig widgetconfig = new WidgetConfig();
        widgetconfig.size = new Point(1, 1);
        widgetconfig.columns = 1;
        widgetconfig.rows = 2;
        widgetconfig.layoutMode = 0;
        widgetconfig.themeIndex = 0;
        widgetconfig.themeName = null;
        return widgetconfig;
    }

    public static WidgetConfig createHorizontal()
    {
        // The presets differ only in size, columns and rows; the theme fields default to index 0
        // and no name.
        WidgetConfig widgetconfig = new WidgetConfig();
        widgetconfig.size = new Point(2, 1);
        widgetconfig.columns = 2;
        widgetconfig.rows = 1;
        widgetconfig.layoutMode = 0;
        widgetconfig.themeIndex = 0;
        widgetconfig.themeName = null;
        return widgetconfig;
    }

    public static WidgetConfig createVertical()
    {
        WidgetConfig widgetconfig = new WidgetConfig();
        widgetconfig.size = new Point(1, 2);
        widgetconfig.columns = 2;
        widgetconfig.rows = 2;
        widgetconfig.layoutMode = 0;
        widgetconfig.themeIndex = 0;
        widgetconfig.themeName = null;
        return widgetconfig;
    }
}
