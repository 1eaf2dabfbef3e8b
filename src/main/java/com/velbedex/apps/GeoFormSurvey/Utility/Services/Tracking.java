/*
 * Runs as a started foreground service that records a location track into static lists other code
 * can read while it runs. Each accepted fix (accuracy within LIMIT_ACCURACY and not paused) goes
 * into _trackDataAll and into a chain of buffers: _tracklogSegment spills into _tracklogSmooth,
 * that into _tracklogData, and that into finished polylines in _trackListAll. The running distance
 * is summed into _trackLength. onStartCommand resets all of this and starts location updates;
 * onDestroy flushes the buffers through stopLocation.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.velbedex.apps.GeoFormSurvey.R;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.libs.FormWizard.Utility.Lines.SimplifyLine;
import com.velbedex.libs.FormWizard.Utility.Lines.SmoothLine;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Tracking extends Service implements GeoLocationManager.LocationEventListener {

    /**
     * Notification id passed to startForeground.
     */
    public static int SERVICE_ID = 6688;

    public static boolean _isTracking,_isPause;
    public static ArrayList<List<LatLng>> _trackListAll;
    public static List<LatLng> _trackDataAll,_tracklogSegment,_tracklogSmooth,_tracklogData;
    public static double _trackLength;
    public static LatLng lastWaypointPosition;
    Notification _trackerNotification;

    GeoLocationManager geoLocationManager;
    LatLng previousLatLng,currentLatLng;

    int epsilonFilter= 4;
    public static int LIMIT_SEGMENT = 500, LIMIT_SMOOTH = 5000,LIMIT_DATA = 2500,LIMIT_STEP=35;

    int LIMIT_ACCURACY = 20;

    SimplifyLine simplifyLine = new SimplifyLine();
    SmoothLine smoothLine = new SmoothLine();

    MediaPlayer mp;
    Global global = new Global();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Clearing before replacing also empties any list a reader still holds from the previous
        // run.
        if(_trackDataAll!=null) _trackDataAll.clear();
        if(_tracklogSegment!=null) _tracklogSegment.clear();
        if(_tracklogSmooth!=null) _tracklogSmooth.clear();
        if(_tracklogData!=null) _tracklogData.clear();
        if(_trackListAll!=null) _trackListAll.clear();

        _trackDataAll = new ArrayList<>();
        _tracklogSegment  = new ArrayList<>();
        _tracklogSmooth = new ArrayList<>();
        _tracklogData = new ArrayList<>();
        _trackListAll = new ArrayList<>();
        _trackLength = 0;

        previousLatLng = null;
        currentLatLng = null;

        startLocation();

        final String CHANNEL_ID = "Notify Channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_run_notification)
                .setContentTitle("Tracking...")
                .setShowWhen(true)
                .setAutoCancel(false)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());

        // The ongoing notification keeps the service in the foreground while tracking, and
        // START_STICKY asks the system to restart it if it is killed.
        startForeground(SERVICE_ID, builder.build());

        return START_STICKY;
    }

    public void startLocation() {

        _isTracking = true;
        geoLocationManager = new GeoLocationManager(this, this);
        geoLocationManager.start();
    }

    public void stopLocation() {

        _isTracking = false;
        geoLocationManager.stop();

        // Moves whatever the segment holds into the smooth buffer; if that leaves a single point
        // in _tracklogSmooth, it is not moved on.
        _tracklogSmooth.addAll(_tracklogSegment);
        _tracklogSegment.clear();

        if(_tracklogSmooth.size()>1){
            _tracklogData.addAll(_tracklogSmooth);
            _tracklogSmooth.clear();

            double len = Global.sphericalUtils.computeLength(_tracklogData);
            // A track of length 3 or less, with no completed polylines, is dropped altogether.
            if(len<=3 && _trackListAll.isEmpty()){
                _tracklogData.clear();
                _trackListAll.clear();
            }

        }

        // Passing true also removes the notification.
        stopForeground(true);

    }


    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }


    @Override
    public void onLocationChange(Location location) {

        LatLng latLng =  new LatLng(location.getLatitude(),location.getLongitude());

        if (location.getAccuracy() <= LIMIT_ACCURACY && !_isPause) {//GOOD ACC  ...

            _trackDataAll.add(latLng);

            // The size is checked before the new point is added, so a segment flushes at 501
            // points and keeps its last point as the first of the next, which joins the pieces.
            // Each flush adds 501 points to the smooth buffer, which passes 5000 after ten flushes
            // at 5010. Because 5010 also exceeds LIMIT_DATA, those points go straight into a new
            // polyline.
            if(_tracklogSegment.size()>LIMIT_SEGMENT) { //500 Point
                _tracklogSmooth.addAll(_tracklogSegment);
                LatLng lastlatLng = _tracklogSegment.get(_tracklogSegment.size()-1);
                _tracklogSegment.clear();
                _tracklogSegment.add(lastlatLng);
                if(_tracklogSmooth.size()>LIMIT_SMOOTH) {//5000 Point

                    _tracklogData.addAll(_tracklogSmooth);
                    _tracklogSmooth.clear();

                    if(_tracklogData.size()>LIMIT_DATA){ //2500

                        List<LatLng> polylineList = new ArrayList<>();
                        // Copied into a new list because _tracklogData is cleared right after.
                        polylineList.addAll(_tracklogData);
                        _trackListAll.add(polylineList);

                        _tracklogData.clear();
                    }

                }
            }

            _tracklogSegment.add(latLng);

            //------------- Track Length --------------

            if(previousLatLng==null){
                previousLatLng = latLng;
            }
            else if(currentLatLng==null) {
                currentLatLng = latLng;
            }
            else{
                previousLatLng = currentLatLng;
                currentLatLng = latLng;
            }

            if(previousLatLng!=null && currentLatLng!=null){
                _trackLength += Global.sphericalUtils.computeDistanceBetween(previousLatLng,currentLatLng);
            }

        }
    }

    @Override
    public void onLocationError() {

    }

    @Override
    public void onLocationDisabled() {

    }

    @Override
    public void onSatelliteStatus(LocationManager locationManager) {

    }
}
