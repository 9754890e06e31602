/*
 * Lists the remote devices in the registry and opens ConnectionActivity from the add button to
 * connect a new one. Each resume marks discovery active and loads again. Normally loader 0 reloads
 * the registry in the background behind a spinner dialog, then fills the list and handles partners
 * that deleted this device. When the intent carries populateList=false, the current registry
 * contents are shown once without a reload, and the flag is set back to true so the next resume
 * reloads. The dialog is a static field so the static loader can show it and the activity can
 * dismiss it.
 */
package ch.garmevio.battery.core.remote_devices.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import ch.garmevio.battery.core.remote_devices.adapter.DeviceListAdapter;
import ch.garmevio.battery.core.remote_devices.data.DeletedPartners;
import ch.garmevio.battery.core.remote_devices.manager.DeviceManager;
import ch.garmevio.battery.core.remote_devices.manager.DeviceRegistry;
import ch.garmevio.battery.core.remote_devices.manager.DiscoveryController;
import ch.garmevio.battery.core.remote_devices.manager.PartnerStore;
import ch.garmevio.battery.core.remote_devices.model.RemoteDevice;
import ch.garmevio.battery.core.remote_devices.task.RemoteDeviceTask;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.Set;

public class DeviceListActivity
        extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Set<RemoteDevice>> {

   /**
    * Null means no dialog is showing; hideProgressDialog resets it to null so the next load
    * creates a fresh one.
    */
   private static ProgressDialog progressDialog;
   private ListView deviceList;
   private FloatingActionButton addDeviceButton;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.remote_devices_layout);

      findViews();
      setupAddButton();
      setupToolbar();
   }

   @Override
   public void onResume() {
      super.onResume();
      DiscoveryController.getInstance().setActive(true);
      loadDevices();
   }

   private void setupToolbar() {
      assert getSupportActionBar() != null;
      getSupportActionBar().setTitle(getString(R.string.title_my_devices));
   }

   public void loadDevices() {
      // The extra defaults to true when it is absent, so a plain launch always goes through the
      // loader.
      boolean populateList = getIntent().getBooleanExtra("populateList", true);
      if (populateList) {
         Loader<Set<RemoteDevice>> loader = (Loader<Set<RemoteDevice>>) getSupportLoaderManager().getLoader(0);
         if (loader == null) {
            // forceLoad is needed on both paths because onStartLoading only shows the dialog and
            // never starts a load. Restarting, rather than reusing, makes each resume run a fresh
            // DeviceListLoader.
            getSupportLoaderManager().initLoader(0, null, this).forceLoad();
         } else {
            getSupportLoaderManager().restartLoader(0, null, this).forceLoad();
         }
      } else {
         deviceList.setAdapter(new DeviceListAdapter(this, DeviceRegistry.getInstance().getDevices()));
         // Writing the flag back into the intent makes later resumes take the loader path.
         getIntent().putExtra("populateList", true);
      }
   }

   // Tells the user about partners that removed this device and deletes them here as well
   private void notifyDeletedPartners() {
      for (String deviceModelId : DeletedPartners.deviceIds) {
         if (PartnerStore.getInstance().getPartners().containsKey(deviceModelId)) {
            // The partner map is keyed by device model id, and its value is the partner name shown
            // in the message.
            String partnerName = (String) PartnerStore.getInstance().getPartners().get(deviceModelId);
            if (partnerName != null) {
               Tools.showMessage(this, getString(R.string.msg_partner_deleted_you, partnerName));
               // The local store entry is removed by partner name, while the background task
               // receives the device model id.
               PartnerStore.getInstance().removePartner(partnerName);
               // The deletion task runs in the background without blocking the main thread.
               new DeletePartnerTask(this).execute(new String[]{deviceModelId});
               DeletedPartners.deviceIds.remove(deviceModelId);
            }
         }
      }
      // Ids with no matching partner are dropped as well, so each reported id is handled at most
      // once.
      DeletedPartners.deviceIds.clear();
   }

   private void findViews() {
      deviceList = (ListView) findViewById(R.id.mConnectedDevicesListView);
      addDeviceButton = (FloatingActionButton) findViewById(R.id.mAddNewDeviceFab);
   }

   private void setupAddButton() {
      addDeviceButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent addDeviceIntent = new Intent(DeviceListActivity.this, ConnectionActivity.class);
            DeviceListActivity.this.startActivity(addDeviceIntent);
         }
      });
   }

   @Override
   public Loader<Set<RemoteDevice>> onCreateLoader(int i, Bundle bundle) {
      // The id and bundle are ignored; only id 0 is requested in this class.
      return new DeviceListLoader(this);
   }

   @Override
   public void onLoadFinished(Loader<Set<RemoteDevice>> remoteDeviceLoader, Set<RemoteDevice> remoteDevices) {
      deviceList.setAdapter(new DeviceListAdapter(this, remoteDevices));

      // The dialog is dismissed only after the new adapter is in place.
      hideProgressDialog();
      // Runs after every finished load, on the UI thread, so any partner messages follow a list
      // refresh.
      notifyDeletedPartners();
   }

   @Override
   public void onLoaderReset(Loader<Set<RemoteDevice>> setLoader) {
      // Do nothing
   }

   private void hideProgressDialog() {
      if (progressDialog != null && progressDialog.isShowing()) {
         progressDialog.dismiss();
         progressDialog = null;
      }
   }

   @Override
   protected void onDestroy() {
      // Dismissing here keeps the dialog from outliving the window it was shown in.
      hideProgressDialog();
      super.onDestroy();
   }

   /**
    * Static, and it holds the activity only through a weak reference, so a loader that outlives an
    * activity instance does not keep it alive.
    */
   private static class DeviceListLoader extends AsyncTaskLoader<Set<RemoteDevice>> {

      private WeakReference<Activity> activityRef;

      DeviceListLoader(Activity activity) {
         super(activity);
         activityRef = new WeakReference<>(activity);
      }

      @Override
      protected void onStartLoading() {
         super.onStartLoading();

         // A dialog is created only if none exists, so a restart while one is showing does not
         // stack a second.
         if (progressDialog == null) {
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage(getContext().getString(R.string.processing));
            // The dialog cannot be cancelled, so it stays up until the load finishes or the
            // activity is destroyed.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
         }
      }

      @Override
      public Set<RemoteDevice> loadInBackground() {
         return queryDevices();
      }

      public Set<RemoteDevice> queryDevices() {
         // The registry is reloaded before it is read, so the returned set reflects the fresh
         // reload; this runs on the loader's worker thread.
         DeviceRegistry.getInstance().reload();
         return DeviceRegistry.getInstance().getDevices();
      }
   }

   /**
    * Static, so the task holds no implicit reference to the activity.
    */
   private static class DeletePartnerTask extends RemoteDeviceTask {

      public DeletePartnerTask(Activity activity) {
         super(activity);
      }

      @Override
      protected Object doInBackground(Object[] params) {
         // The cast holds because notifyDeletedPartners passes a String[] directly as the params
         // array.
         return deletePartner((String[]) params);
      }

      protected Void deletePartner(String... params) {
         // Only the first element, the device model id, is used.
         DeviceManager.getInstance().deletePartner(params[0]);
         return null;
      }
   }
}
