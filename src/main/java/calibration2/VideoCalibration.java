/*
 * Video-playback calibration test: a single shared tracker that drives a VideoView supplied by the
 * screen through setVideoView. Running starts it, pausing pauses it and stopping pauses and
 * rewinds to the start; with no view set these steps only change the state.
 */
package calibration2;

import android.widget.VideoView;

public class VideoCalibration extends CalibrationTracker {
    private static VideoCalibration instance;

    private VideoView videoView;

    private VideoCalibration(){ }

    public static VideoCalibration getInstance() {
        if (instance == null)
            synchronized (VideoCalibration.class) {
                if (instance == null)
                    instance = new VideoCalibration();
            }
        return instance;
    }

    /**
     * Holds the view until replaced; transitions act on whichever view was set last.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onActivate() {}

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            try {
                videoView.pause();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void markRunning() {
        super.markRunning();
        if (videoView != null) {
            try {
                videoView.start();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void startTest() {
        super.startTest();
    }

    /**
     * seekTo(0) makes the next run play from the beginning; errors are ignored.
     */
    @Override
    public void markStopped() {
        super.markStopped();
        if (videoView != null) {
            try {
                videoView.pause();
                videoView.seekTo(0);
            } catch (Exception ignore) {
            }
        }
    }
}
