/*
 * Full-screen dialog showing this device's share link as text and QR code, with a button that
 * sends it through the share chooser. While attached it polls SharingManager every two seconds and
 * closes itself once the follower count is exactly one above the count taken at the first poll.
 */
package app.sharing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ch.garmevio.battery.core.R;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.concurrent.TimeUnit;

public class ShareInfoFragment extends DialogFragment {

    private Handler handler;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The count read right after reloadDevices comes from the stored state; the exchange
            // it starts answers later.
            try {
                SharingManager.INSTANCE.reloadDevices();
                int count = SharingManager.INSTANCE.getDeviceCounts().size();
                // The first poll records the count; the dialog closes once one more device appears
                if (lastCount < 0) {
                    lastCount = count;
                } else if (count == lastCount + 1) {
                    ShareInfoFragment.this.dismissAllowingStateLoss();
                }
            } finally {
                // Reposted in finally, so polling continues after exceptions and after dismissal
                // until onDetach.
                handler.postDelayed(pollTask, TimeUnit.SECONDS.toMillis(2));
            }
        }
    };

    /**
     * Shared by all instances; startPolling sets it to -1 on each attach.
     */
    private static int lastCount = 0;

    private void bindViews(View view) {
    }

    /**
     * Sends the message and link as plain text through the system chooser.
     */
    private void onSendClicked(String text, View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, null));
    }

    public static ShareInfoFragment newInstance() {
        ShareInfoFragment fragment = new ShareInfoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopPolling();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window win = dialog.getWindow();
            if (win != null) {
                win.setLayout(-1, -1);
                win.setBackgroundDrawable(new ColorDrawable(0xFF000000));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            getArguments();
        }

        String shareUrl = SharingManager.INSTANCE.getShareUrl();
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_qr);
        // The QR code carries the same link, for a friend's "Scan a code".
        try {
            // 512 by 512 pixels; if encoding fails the image stays empty while the link text is
            // still shown.
            imageView.setImageBitmap(new BarcodeEncoder().encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, 512, 512));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.textview_share_url)).setText(shareUrl);
        String shareText = getString(R.string.message_share_url) + " \n" + shareUrl;
        ((Button) view.findViewById(R.id.button_send))
                .setOnClickListener(v -> onSendClicked(shareText, v));
    }

    void startPolling() {
        lastCount = -1;
        pollTask.run();
    }

    void stopPolling() {
        handler.removeCallbacks(pollTask);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must exist before startPolling, which runs pollTask at once and posts through this
        // handler.
        handler = new Handler();
        startPolling();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        bindViews(view);
        // Empties the in-memory followers; the next reload or server answer fills them again.
        SharingManager.INSTANCE.clearDevices();
        return view;
    }
}
