/*
 * Connects the platform LocationManager to one LocationEventListener. start() registers this
 * object for updates from every provider the manager lists, and stop() unregisters it. The
 * LocationListener callbacks pass fixes and GPS-disabled events on to the listener. Below Android
 * N an inner GpsStatus listener is also attached, and it reports status events as
 * onSatelliteStatus. A missing permission or system service is reported through onLocationError
 * rather than thrown, so a listener must be set before start() or stop() runs.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class GeoLocationManager implements LocationListener {

    Context context;
    /**
     * Minimum update intervals in milliseconds for each kind of provider; start() pairs each one
     * with a fixed minimum distance of 3 m.
     */
    long LOCATION_GPS_TIME =  1000; //1s
    long LOCATION_EXT_TIME =  3000; //3s
    long LOCATION_NET_TIME =  5000; //5s
    LocationManager locationManager;
    LocationEventListener locationEventListener;
    GpsStatusCustom gpsStatusCustom = new GpsStatusCustom();

    public interface LocationEventListener {
        void onLocationChange(Location location);
        void onLocationError();
        void onLocationDisabled();
        void onSatelliteStatus(LocationManager locationManager);
    }

    public GeoLocationManager(Context context, LocationEventListener listener) {
        this.context = context;
        // The manager is fetched once here, so setContext later changes only the context used for
        // permission checks, not this manager.
        this.locationManager =(LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.locationEventListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LocationEventListener getLocationEventListener() {
        return locationEventListener;
    }

    public void setLocationEventListener(LocationEventListener locationEventListener) {
        this.locationEventListener = locationEventListener;
    }

    public void start() {
        // Bails out only when both fine and coarse permission are missing; either one alone is
        // enough to go on.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.locationEventListener.onLocationError();
            return;
        }
        if(this.locationManager == null) {
            this.locationEventListener.onLocationError();
            return;
        }
        // Each listed provider gets its own request with this object as listener: GPS every 1 s,
        // network every 5 s and any other provider every 3 s.
        List<String> providers = this.locationManager.getAllProviders();
        for (String provider : providers) {
            if(provider.equals(LocationManager.GPS_PROVIDER)) {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_GPS_TIME, 3, this);
            } else if(provider.equals(LocationManager.NETWORK_PROVIDER)) {
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_NET_TIME, 3, this);
            } else {
                this.locationManager.requestLocationUpdates(provider, LOCATION_EXT_TIME, 3, this);
            }
        }
        // Added only below N, so on N and later onSatelliteStatus is never called from here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            this.locationManager.addGpsStatusListener(gpsStatusCustom);
        }
    }

    public void stop() {
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.locationEventListener.onLocationError();
            return;
        }
        if(this.locationManager == null) {
            this.locationEventListener.onLocationError();
            return;
        }
        // A single call removes this listener from every provider it was registered with in
        // start().
        this.locationManager.removeUpdates(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            this.locationManager.removeGpsStatusListener(gpsStatusCustom);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix from any registered provider is passed on unfiltered, so GPS and network
        // locations can arrive interleaved.
        this.locationEventListener.onLocationChange(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider being disabled is reported; other providers switching off are
        // ignored.
        if(provider.equals(LocationManager.GPS_PROVIDER)) {
            this.locationEventListener.onLocationDisabled();
        }
    }

    class GpsStatusCustom implements GpsStatus.Listener {

        /**
         * The event code is ignored, so every GPS status event triggers onSatelliteStatus, not
         * only satellite updates; the outer fields are read at call time, so a listener set later
         * is used.
         */
        @Override
        public void onGpsStatusChanged(int i) {
            locationEventListener.onSatelliteStatus(locationManager);
        }
    }
}
