/*
 * Runs the video calibration test as a single instance that drives a VideoView handed in through
 * setVideoView; it neither creates the view nor picks what it plays. Without a view the overrides
 * only do the base bookkeeping, and exceptions from the view are ignored.
 */
package ch.garmevio.battery.core.calibrate;

import android.content.Context;
import android.widget.VideoView;

public class CalibrateVideo extends CalibrateBase
{
    private static CalibrateVideo mInstance;
    private VideoView mVideoView;

    public static CalibrateVideo getInstance(Context context)
    {
        if (mInstance == null)
            synchronized (CalibrateVideo.class)
            {
                if (mInstance == null)
                    mInstance = new CalibrateVideo(context);
            }
        return mInstance;
    }

    private CalibrateVideo(Context context)
    {
        this.mContext = context;
    }

    /**
     * The shared instance keeps this view until it is replaced, and later pause, resume and stop
     * calls act on it.
     */
    public void setVideoView(VideoView video_view)
    {
        this.mVideoView = video_view;
    }

    @Override
    public void start()
    {
        super.start();
    }

    @Override
    public void pause()
    {
        super.pause();
        if (mVideoView != null)
        {
            try
            {
                mVideoView.pause();
            }
            catch (Exception ignore)
            {}
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        if (mVideoView != null)
        {
            try
            {
                mVideoView.start();
            }
            catch (Exception ignore)
            {}
        }
    }

    @Override
    public void stop()
    {
        super.stop();
        if (mVideoView != null)
        {
            try
            {
                // Rewinding after the pause makes the next resume play from the beginning.
                mVideoView.pause();
                mVideoView.seekTo(0);
            }
            catch (Exception ignore)
            {}
        }
    }

    @Override
    public int getTestType()
    {
        return 2;
    }

}
