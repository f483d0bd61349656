/*
 * Starts fused location updates through a Google API client when GPS is on, and otherwise can show
 * a dialog asking the user to enable it. When the client connects, onConnected requests
 * high-accuracy updates every second and then tells the listener; each update is forwarded through
 * getLocation, and getLastLocation forwards the cached fix on demand. disconnect detaches the
 * listener, stops updates and closes the client once the caller is done.
 */
package com.synezo.fooldreamlib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class UseLocation
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * onConnected arrives after updates have been requested, so getLastLocation can be called from
     * it.
     */
    public interface OnLocationListener {
        void onConnected(UseLocation useLocation);
        void getLocation(Location location);
        void getLastLocation(Location location);
    }

    /**
     * Holds the activity so connection-failure toasts have a context.
     */
    private Context context;
    private GoogleApiClient googleApiClient;
    private OnLocationListener onLocationListener;

    /**
     * Defaults to no dialog, request code -1 and not finishing the activity when GPS is off.
     */
    public UseLocation(final Activity activity, OnLocationListener onLocationListener) {
        init(activity, false, -1, false, onLocationListener);
    }

    public UseLocation(final Activity activity, boolean showNoGPSDialog, final int requestCode, final boolean isFinish, OnLocationListener onLocationListener) {
        init(activity, showNoGPSDialog, requestCode, isFinish, onLocationListener);
    }

    private void init(final Activity activity, boolean showNoGPSDialog, final int requestCode, final boolean isFinish, OnLocationListener onLocationListener) {
        context = activity;
        this.onLocationListener = onLocationListener;

        // With GPS off no client is built, so googleApiClient stays null and none of the
        // connection or location callbacks fire.
        if (AlwaysUse.getGPSStatus()) {
            googleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Connection completes later; updates start only in onConnected.
            googleApiClient.connect();
        } else {
            if (showNoGPSDialog) {
                BaseShowDialog.showMessageDialog(
                        activity,
                        GetResource.getString("synezo_gps"),
                        GetResource.getString("synezo_gps_message"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens location settings with the given request code so the
                                // caller can react when the user returns; isFinish is passed
                                // through.
                                BaseGoActivity.goLocationSetting(activity, requestCode, isFinish);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(activity, GetResource.getString("synezo_no_gps"), Toast.LENGTH_SHORT).show();
                                // Declining and cancelling both toast the no-GPS text and finish
                                // the activity only when isFinish was set.
                                if (isFinish)
                                    activity.finish();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Toast.makeText(activity, GetResource.getString("synezo_no_gps"), Toast.LENGTH_SHORT).show();
                                if (isFinish)
                                    activity.finish();
                            }
                        });
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LocationRequest locationRequest = new LocationRequest();
        // Both intervals are 1000 ms, so at high accuracy updates arrive at most about once a
        // second.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        // The listener is told only after updates are requested, so it can rely on an active
        // connection.
        if (onLocationListener != null)
            onLocationListener.onConnected(this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Toast.makeText(context, connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Dropped silently after disconnect, which clears the listener.
        if (onLocationListener != null)
            onLocationListener.getLocation(location);
    }

    public void getLastLocation() {
        // Uses the client from init, which exists only when GPS was on at construction.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (onLocationListener != null)
            onLocationListener.getLastLocation(location);
    }

    public void disconnect() {
        // Cleared first so no later update reaches the caller.
        onLocationListener = null;
        // There is no client when GPS was off, and updates were requested only once it connected.
        if (googleApiClient == null)
            return;
        // Updates are removed only from a connected client, since they were requested only in
        // onConnected.
        if (googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        googleApiClient.disconnect();
    }
}
