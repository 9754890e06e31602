/*
 * Holds community figures per usage type, each with a user count; zero means none.
 */
package ch.garmevio.battery.core.server;

public class CommunityData
{
	public long internet_wifi = 0;
	public int internet_wifi_users = 0;
	public long internet_mobile = 0;
	public int internet_mobile_users = 0;
	public long music = 0;
	public int music_users = 0;
	public long video = 0;
	public int video_users = 0;

	public boolean missesSomethingImportant()
	{
		// Mobile internet is not checked, so a zero there alone is not missing.
		return ((music == 0) || (video == 0) || (internet_wifi == 0));
	}
}
