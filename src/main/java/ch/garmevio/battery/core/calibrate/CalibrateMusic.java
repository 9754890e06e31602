/*
 * Runs the music calibration test as a single instance that plays a looping bundled track while
 * the battery is measured. resume creates the player on first use and starts it, and pause pauses
 * it. stop stops and releases the player and drops the reference, so the next resume builds a new
 * one. Player exceptions are swallowed, so the base bookkeeping still happens.
 */
package ch.garmevio.battery.core.calibrate;

import android.content.Context;
import android.media.MediaPlayer;

import ch.garmevio.battery.core.R;

public class CalibrateMusic extends CalibrateBase
{
    private static CalibrateMusic mInstance;
    private MediaPlayer mMediaPlayer;

    public static CalibrateMusic getInstance(Context context)
    {
        if (mInstance == null)
            synchronized (CalibrateMusic.class)
            {
                if (mInstance == null)
                    mInstance = new CalibrateMusic(context);
            }

        return mInstance;
    }

    private CalibrateMusic(Context context)
    {
        this.mContext = context;
    }

    @Override
    public void pause()
    {
        // The base state change and receiver removal run first, so they are not skipped if the
        // player call fails.
        super.pause();
        if (mMediaPlayer != null)
        {
            try
            {
                mMediaPlayer.pause();
            }
            catch (Exception ignore)
            {}
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        if (mMediaPlayer == null)
        {
            // MediaPlayer.create returns null when the resource cannot be prepared; the null
            // checks then leave the test running without sound.
            mMediaPlayer = MediaPlayer.create(this.mContext, R.raw.calibrate_music);
            if (mMediaPlayer != null)
                mMediaPlayer.setLooping(true);
        }
        if (mMediaPlayer != null)
        {
            try
            {
                mMediaPlayer.start();
            }
            catch (Exception ignore)
            {}
        }
    }

    @Override
    public void stop()
    {
        super.stop();
        if (mMediaPlayer != null)
        {
            try
            {
                mMediaPlayer.stop();
            }
            catch (Exception ignore)
            {}
            try
            {
                mMediaPlayer.release();
            }
            catch (Exception ignore)
            {}
            try
            {
                mMediaPlayer = null;
            }
            catch (Exception ignore)
            {}
        }
    }

    public float getAudioPosition()
    {
        float res = 0;
        try
        {
            if (mMediaPlayer != null)
                res = (float) mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration();
        }
        catch (Exception ignore)
        {}
        return res;
    }

    @Override
    public int getTestType()
    {
        return 1;
    }

}
