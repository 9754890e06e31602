/*
 * Runs the add-device flow in one footer container whose fragment is swapped as the flow moves on:
 * a status fragment at first, then a device search fragment or a fetched pin display.
 * startPinRequest checks the connection and then runs a background task that asks the device
 * manager for a pin. The result comes back on the UI thread and, if present, is handed to a pin
 * display fragment that replaces the footer. Back presses pop a back-stack entry when one exists
 * and otherwise close the activity.
 */
package ch.garmevio.battery.core.remote_devices.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ch.garmevio.battery.core.remote_devices.exception.RemoteDeviceException;
import ch.garmevio.battery.core.remote_devices.fragment.ConnectionStatusFragment;
import ch.garmevio.battery.core.remote_devices.fragment.DeviceSearchFragment;
import ch.garmevio.battery.core.remote_devices.fragment.PinDisplayFragment;
import ch.garmevio.battery.core.remote_devices.manager.ConnectionChecker;
import ch.garmevio.battery.core.remote_devices.manager.DeviceManager;
import ch.garmevio.battery.core.remote_devices.task.RemoteDeviceTask;
import ch.garmevio.battery.pro.R;

public class ConnectionActivity extends AppCompatActivity {

   private static final String TAG = ConnectionActivity.class.getName();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_connection_remote_device);

      // The status fragment is added only on a fresh start, because after recreation the fragment
      // manager restores the footer fragment itself and adding it again would put a second one in
      // the container.
      if (savedInstanceState == null) {
         ConnectionStatusFragment connectionFragment = new ConnectionStatusFragment();
         getSupportFragmentManager().beginTransaction()
                 .add(R.id.fragment_footer, connectionFragment)
                 .commit();
      }
   }

   @Override
   public void onBackPressed() {
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
         getSupportFragmentManager().popBackStack();
      } else {
         super.onBackPressed();
      }
   }

   public void showSearchFragment() {
      DeviceSearchFragment deviceSearchFragment = new DeviceSearchFragment();
      // The fragment has not been added yet, so getTag() returns null and replace adds it without
      // a tag; replace also removes whatever fragment the footer held.
      getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.fragment_footer, deviceSearchFragment, deviceSearchFragment.getTag())
              .commit();
   }

   public void startPinRequest() {
      // When the connection check fails, no task is started and no fragment changes.
      if (ConnectionChecker.getInstance().checkConnection(this)) {
         new PinRequestTask(this).execute(new Void[0]);
      }
   }

   /**
    * An inner, non-static class, so showPin can reach the enclosing activity's fragment manager.
    */
   private class PinRequestTask extends RemoteDeviceTask {

      public PinRequestTask(Activity activity) {
         super(activity);
      }

      @Override
      protected Object doInBackground(Object[] params) {
         // The cast holds because startPinRequest passes a Void[] array itself as the params
         // array.
         return fetchPin((Void[]) params);
      }

      @Override
      protected void onPostExecute(Object pin) {
         showPin((Integer) pin);
      }

      protected Integer fetchPin(Void... params) {
         // The pin stays null when requestPin throws, and showPin treats that as no pin.
         Integer pin = null;
         try {
            pin = DeviceManager.getInstance().requestPin();
         } catch (RemoteDeviceException e) {
            Log.e(TAG, e.getMessage());
         }
         return pin;
      }

      protected void showPin(Integer pin) {
         // The base post-execute handling runs before the null check, so it also runs when no pin
         // was fetched.
         super.onPostExecute(pin);
         // No pin could be fetched, so there is nothing to show
         if (pin == null) {
            return;
         }
         PinDisplayFragment pinDisplayFragment = new PinDisplayFragment();
         Bundle pinArguments = new Bundle();
         // Reaching this line guarantees a non-null pin, so unboxing it for putInt cannot fail.
         pinArguments.putInt("argument_pin", pin);
         pinDisplayFragment.setArguments(pinArguments);
         getSupportFragmentManager()
                 .beginTransaction()
                 .replace(R.id.fragment_footer, pinDisplayFragment, pinDisplayFragment.getTag())
                 .commit();
      }
   }
}
