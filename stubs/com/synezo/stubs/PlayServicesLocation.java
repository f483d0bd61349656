/*
 * Stand-in for Google Play services, the program on a phone that the Play services client library
 * binds to, which is not on these machines. Robolectric shadows of the two client classes that
 * UseLocation calls: GoogleApiClient.Builder builds a client that connects as a phone with Play
 * services does, and the class behind LocationServices.FusedLocationApi takes its fixes from the
 * device's own LocationManager (GPS provider). A test uses them with
 * @Config(instrumentedPackages = "com.google.android.gms",
 *         shadows = {PlayServicesLocation.Builder.class, PlayServicesLocation.FusedLocation.class}).
 */
package com.synezo.stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayServicesLocation {

    @Implements(GoogleApiClient.Builder.class)
    public static class Builder {
        @RealObject
        private GoogleApiClient.Builder realBuilder;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return realBuilder;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return realBuilder;
        }

        @Implementation
        protected GoogleApiClient build() {
            return new Client(callbacks, failedListeners);
        }
    }

    /**
     * A client that is connected from connect() until disconnect(). Like a phone with Play
     * services, its connection does not fail, so the failure listeners are kept but never called.
     */
    public static class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private final List<OnConnectionFailedListener> failedListeners;
        private boolean connected;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Client(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
            this.callbacks = callbacks;
            this.failedListeners = failedListeners;
        }

        /** Reports onConnected on the main thread, as Play services answers a bind. */
        @Override
        public void connect() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    for (ConnectionCallbacks callback : callbacks)
                        callback.onConnected(null);
                }
            });
        }

        /** Also drops a connection that has not been reported yet. */
        @Override
        public void disconnect() {
            handler.removeCallbacksAndMessages(null);
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        // Not called by UseLocation.
        @Override
        public boolean hasConnectedApi(Api<?> api) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConnectionResult blockingConnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void reconnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isConnecting() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** LocationServices.FusedLocationApi; fixes come from the device's GPS provider. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocation {
        private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

        private static LocationManager locationManager() {
            return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            android.location.LocationListener forwarder = listener::onLocationChanged;
            forwarders.put(listener, forwarder);
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forwarder, Looper.getMainLooper());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        /** Like the client library, refuses a client that is not connected. */
        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            if (!client.isConnected())
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            android.location.LocationListener forwarder = forwarders.remove(listener);
            if (forwarder != null)
                locationManager().removeUpdates(forwarder);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }
}
