/*
 * Covers sharing between phones: share links, the list of stored devices held by
 * SharingManager.INSTANCE and its file, the share and scan screens, and status exchange over HTTP
 * with a local SharingServer. UI tests open BaseHome and find the shown fragments with shown,
 * which idles the main looper and takes the last matching fragment. listed checks the manager's
 * device list by guid. The exchange test points the manager at the server through the sharing
 * preferences, posts key=value bodies as another phone with post, and uses waitFor because the
 * manager's refresh results arrive later on the main looper.
 */
package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import battery.BatteryEvent;
import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.status_share.RemoteDeviceView;
import model.DeviceInfo;
import sharingserver.SharingServer;

/**
 * Shared links, the stored devices and the status exchange through the sharing server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Looks the guid up in the manager's current device list, not in the file or the UI.
     */
    private static boolean listed(String guid) {
        for (Object device : SharingManager.INSTANCE.getDevices()) {
            if (guid.equals(((DeviceInfo) device).guid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls every 20 ms for up to 5 seconds and idles the main looper each time, so results posted
     * from background work are delivered; fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Another phone talking to the server, as SharingManager.refresh does. */
    private static String post(String url, String body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the body written below; the answer
        // is read whole as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The home screen's header button opens "Share my battery". */
    @Test
    public void homeHeaderButtonOpensSharing() {
        BaseHome home = Robolectric.buildActivity(BaseHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The header's feedback button is the one that opens sharing.
        View button = home.findViewById(R.id.header_button_feedback);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The sharing screen is a fragment of the home activity; the first HomeFragment found must
        // show its share button.
        HomeFragment sharing = (HomeFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        assertTrue(sharing.getView().findViewById(R.id.button_share).isShown());
    }

    @Test
    public void sharedLinkAddsTheDeviceWhichCanBeRenamedAndRemoved() {
        ActivityController<BaseHome> home = Robolectric.buildActivity(BaseHome.class).setup();
        ShadowLooper.idleMainLooper();
        String link = ShareLinks.buildShareUrl("guid-link", "Pixel 5");

        // Delivering the link as a VIEW intent to the running activity makes it ask before adding
        // the device.
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Only the positive answer adds the device; idling lets the list update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(listed("guid-link"));
        assertEquals("Pixel 5", SharingManager.INSTANCE.getDeviceName("guid-link"));
        HomeFragment sharing = (HomeFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();

        // The device's row opens its details; rename goes through the text dialog.
        ViewGroup rows = sharing.getView().findViewById(R.id.linearlayout_devices);
        // Rows are RemoteDeviceView instances; the row whose guid matches is clicked to open the
        // device's details.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("guid-link".equals(((RemoteDeviceView) rows.getChildAt(i)).getDeviceGuid())) {
                rows.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        DeviceDetailFragment detail = (DeviceDetailFragment) home.get().getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof DeviceDetailFragment).findFirst().get();
        // The device has never reported; its detail shows its name all the same.
        assertEquals("Pixel 5", ((TextView) detail.getView().findViewById(R.id.textview_device_name)).getText().toString());
        // Turned, the restored detail shows the device again, and its buttons below still act.
        home.recreate();
        // After recreate the detail fragment is restored; shown picks the last instance, so the
        // asserts hit the live fragment.
        detail = shown(home.get(), DeviceDetailFragment.class);
        assertEquals("Pixel 5", ((TextView) detail.getView().findViewById(R.id.textview_device_name)).getText().toString());
        detail.getView().findViewById(R.id.button_edit_device).performClick();
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog puts its EditText as the first child of the custom view container,
        // prefilled with the current name.
        EditText input = (EditText) ((ViewGroup) rename.findViewById(R.id.custom_view_container)).getChildAt(0);
        assertEquals("Pixel 5", input.getText().toString());
        input.setText("Anna's phone");
        ((ViewGroup) rename.findViewById(R.id.button_container)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Anna's phone", SharingManager.INSTANCE.getDeviceName("guid-link"));

        // Removing asks first; only the positive button of the AppCompat dialog deletes the
        // device.
        detail.getView().findViewById(R.id.button_remove_device).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(listed("guid-link"));
    }

    /**
     * Idles first so pending fragment transactions are done; reduce keeps the last match, and get
     * throws if no fragment of that type is shown.
     */
    private static <T> T shown(BaseHome home, Class<T> type) {
        ShadowLooper.idleMainLooper();
        return type.cast(home.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).reduce((a, b) -> b).get());
    }

    @Test
    public void shareScreenShowsTheLinkAsQrCode() throws Exception {
        BaseHome home = Robolectric.buildActivity(BaseHome.class).setup().get();
        HomeFragment.newInstance().show(home.getSupportFragmentManager(), null);
        // The share button opens ShareInfoFragment, whose image holds the QR code.
        shown(home, HomeFragment.class).getView().findViewById(R.id.button_share).performClick();
        ImageView qr = shown(home, ShareInfoFragment.class).getView().findViewById(R.id.imageview_qr);

        // The bitmap's ARGB pixels are read out and decoded with a QR reader; the decoded text
        // must be this phone's share URL.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(SharingManager.INSTANCE.getShareUrl(), text);
    }

    @Test
    public void scannedCodeAddsTheDeviceAsASharedLinkDoes() {
        BaseHome home = Robolectric.buildActivity(BaseHome.class).setup().get();
        // The camera permission is granted, and the camera button is then expected to start
        // CaptureActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        HomeFragment.newInstance().show(home.getSupportFragmentManager(), null);
        ShadowActivity activity = shadowOf(home);
        // The latest dialog before any scan, used to check that a refused scan opens none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        // The scanner (the host's part) answers with a text that is no share link: refused.
        shown(home, HomeFragment.class).getView().findViewById(R.id.button_camera).performClick();
        Intent scan = activity.getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result is delivered as if it had returned; a text that is not a share link
        // leaves the latest dialog unchanged.
        activity.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        // A friend's code: the add question, then the device is listed.
        shown(home, HomeFragment.class).getView().findViewById(R.id.button_camera).performClick();
        scan = activity.getNextStartedActivityForResult().intent;
        // A scanned share link goes through the same add question as an opened link.
        activity.receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", ShareLinks.buildShareUrl("guid-scan", "Tab A")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(listed("guid-scan"));
        assertEquals("Tab A", SharingManager.INSTANCE.getDeviceName("guid-scan"));
    }

    @Test
    public void malformedLinksAreRefused() {
        // A built URL parses back to the same id and name.
        ShareLinks.Link link = ShareLinks.parse(Uri.parse(ShareLinks.buildShareUrl("g-1", "Tab S")));
        assertEquals("g-1", link.id);
        assertEquals("Tab S", link.name);
        // A link without a guid, with another path, or on another host gives null.
        assertNull(ShareLinks.parse(Uri.parse("http://share.example/battery/sharemybattery?deviceName=x")));
        assertNull(ShareLinks.parse(Uri.parse("http://share.example/battery/other?guid=g-1")));
        assertNull(ShareLinks.parse(Uri.parse("http://elsewhere.example/battery/sharemybattery?guid=g-1")));
    }

    @Test
    public void devicesAndNamesSurviveARestart() throws Exception {
        SharingManager manager = SharingManager.INSTANCE;
        String guid = manager.getGuid();
        manager.add("guid-tablet", "Tablet");
        // Adding a guid that is already listed keeps the first name.
        manager.add("guid-tablet", "Other");
        assertEquals("Tablet", manager.getDeviceName("guid-tablet"));
        manager.renameDevice("guid-tablet", "Kitchen tablet");
        // Snapshot of the stored JSON after the rename and before the removal.
        String saved = DeviceFileReader.loadDevicesJson();

        manager.removeDevice("guid-tablet");
        assertFalse(listed("guid-tablet"));

        // A restart reads the file that was saved before the removal.
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE, which overwrites the file, so the reload sees exactly the saved
        // snapshot.
        try (OutputStream os = context.openFileOutput("remote_devices.json.txt", 0)) {
            os.write(saved.getBytes(StandardCharsets.UTF_8));
        }
        manager.reloadDevices();
        assertTrue(listed("guid-tablet"));
        assertEquals("Kitchen tablet", manager.getDeviceName("guid-tablet"));
        // The phone's own guid is kept through the reload.
        assertEquals(guid, manager.getGuid());

        manager.removeDevice("guid-tablet");
        // Removal without restoring the file is persisted, so the device stays gone after a
        // reload.
        manager.reloadDevices();
        assertFalse(listed("guid-tablet"));
    }

    /** Each phone that added this one gets its own row in the list. */
    @Test
    public void followersListShowsEveryFollowerInItsOwnRow() throws Exception {
        try (OutputStream os = RuntimeEnvironment.getApplication().openFileOutput("remote_devices.json.txt", 0)) {
            // The counts map holds the phones that added this one, guid to name; two entries must
            // give two rows.
            os.write(("{\"guid\":\"me\",\"names\":{},\"devices\":[],"
                    + "\"counts\":{\"f-1\":\"Anna\",\"f-2\":\"Ben\"}}").getBytes(StandardCharsets.UTF_8));
        }
        SharingManager.INSTANCE.reloadDevices();
        BaseHome home = Robolectric.buildActivity(BaseHome.class).setup().get();
        HomeFragment.newInstance().show(home.getSupportFragmentManager(), null);
        shown(home, HomeFragment.class).getView().findViewById(R.id.textview_devices_count).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the count opens the list as the first child fragment of the sharing screen.
        DeviceListFragment list = (DeviceListFragment) shown(home, HomeFragment.class).getChildFragmentManager()
                .getFragments().get(0);

        ViewGroup rows = list.getView().findViewById(R.id.linearlayout_list);
        assertEquals(2, rows.getChildCount());
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.textview_name)).getText().toString());
        }
        // Names are compared as a set, so the row order does not matter.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Anna", "Ben")), names);
    }

    @Test
    public void statusesAreExchangedThroughTheServer() throws Exception {
        // Port 0 lets the system choose a free port, read back through getPort for the URL.
        SharingServer server = new SharingServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        server.start();
        try {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getPort()
                    + "/battery/exchange";
            // commit stores the server URL synchronously before the manager makes its first
            // request.
            RuntimeEnvironment.getApplication().getSharedPreferences("sharing", 0).edit()
                    .putString("server_url", url).commit();
            SharingManager b = SharingManager.INSTANCE;

            // Phone A reports 57 %; B follows A and sends its own 40 % while charging.
            post(url, "guid=phone-a\nname=Phone+A\nlevel=0.57\nstatus=0\ntime=" + System.currentTimeMillis() + "\n");
            b.add("phone-a", "Anna");
            BatteryEvent own = new BatteryEvent();
            own.update(0.4f, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
            // Setting the listener gives the manager its own battery state to send, 0.4 while
            // charging on USB.
            b.setListener(own);
            waitFor(() -> b.findDeviceByGuid("phone-a") != null);
            DeviceInfo a = b.findDeviceByGuid("phone-a");
            assertEquals(57, Math.round(a.level * 100));
            // The time sent is the current time, so the report counts as up to date.
            assertTrue(a.isUpToDate());

            // A's level goes to 58 %; B refreshes.
            post(url, "guid=phone-a\nname=Phone+A\nlevel=0.58\nstatus=0\ntime=" + System.currentTimeMillis() + "\n");
            // refresh works in the background, so the new level is awaited rather than read right
            // away.
            b.refresh(false);
            waitFor(() -> Math.round(b.findDeviceByGuid("phone-a").level * 100) == 58);

            // A follows B back: it gets B's status, and B sees A among the devices that added it.
            String answer = post(url, "guid=phone-a\nname=Phone+A\npartner=" + b.getGuid() + "\n");
            // A request naming B as partner answers with B's status as tab-separated fields:
            // device, B's guid, its level 0.4, then its status field.
            assertTrue(answer, answer.startsWith("device\t" + b.getGuid() + "\t0.4\t1\t"));
            b.refresh(false);
            waitFor(() -> b.getDeviceCounts().containsKey("phone-a"));
            // After B refreshes, A appears among the phones that added B, under the name A sent.
            assertEquals("Phone A", b.getDeviceCounts().get("phone-a"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }
}
