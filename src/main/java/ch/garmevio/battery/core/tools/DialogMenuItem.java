/*
 * Plain data for one menu row: enabled and disabled icon resource ids, a label and a selectable
 * flag.
 */
package ch.garmevio.battery.core.tools;

public class DialogMenuItem
{
    public int imageEnabled;
    public int imageDisabled;
    public String name;
    public boolean enabled;

	public DialogMenuItem(int imageEnabled, int imageDisabled, String name, boolean enabled)
	{
		this.imageEnabled = imageEnabled;
        this.imageDisabled = imageDisabled;
		this.name = name;
		this.enabled = enabled;
	}
}
