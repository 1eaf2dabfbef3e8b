/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap): the map renderer needs the
 * Play Services app, which no machine here has. This map keeps its markers, shapes and tile overlays in memory,
 * holds a camera (moveCamera at once, animateCamera over its duration on the main looper, then onFinish; a new move
 * cancels a running animation with onCancel), projects with Web Mercator on the map view's size, draws the tile
 * overlays by asking their providers for the visible tiles, and fires what the real map fires: the loaded callback,
 * a camera change after each move, the info-window adapter when an info window opens, and the my-location layer
 * (setMyLocationEnabled(true) activates the LocationSource, or the platform LocationManager when none is set; each
 * location pushed to its listener becomes getMyLocation() and goes to the my-location-change listener).
 *
 * Test hooks: a user's touches on the map (call on the main thread; run the main looper afterwards):
 *   void tap(LatLng point)                   tap at a point: the nearest visible marker within 24 dp of it is
 *                                            clicked (marker-click listener; unless that returns true, the marker's
 *                                            info window opens and the camera moves to it), otherwise the open info
 *                                            window closes and the map-click listener gets the point
 *   boolean drag(LatLng from, LatLng... to)  press and drag the draggable marker at `from` through the points `to`:
 *                                            drag start, then per point the marker moves there and drag fires,
 *                                            drag end; false when no draggable marker is at `from`
 *   void tapInfoWindow()                     tap the open info window: info-window-click listener
 *   void settleCamera()                      end the running camera animation now (final camera, camera change,
 *                                            onFinish) or fire a pending camera change; the same as letting the
 *                                            main looper's clock run (shadowOf(getMainLooper()).idleFor(...))
 *   Marker getInfoWindowMarker(), View getInfoWindowView()   the marker whose info window is open, the adapter's view
 *   List<Tile> getDrawnTiles()               the tiles the tile overlays show at the current camera
 * The map behind a maps-extensions GoogleMap: ((com.google.android.gms.maps.MapFragment) fragment).getMap().
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final int ANIMATION_MS = 300;
    private static final float TOUCH_RADIUS_DP = 24.0f;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    View _view;
    private CameraPosition _camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private final UiSettings _uiSettings = new UiSettings();
    private int _mapType = MAP_TYPE_NORMAL;
    private boolean _buildingsEnabled = true;

    private final List<Marker> _markers = new ArrayList<>();
    private final List<Object> _shapes = new ArrayList<>();
    private final List<TileOverlay> _tileOverlays = new ArrayList<>();
    private Marker _infoWindowMarker;
    private View _infoWindowView;

    private InfoWindowAdapter _infoWindowAdapter;
    private OnCameraChangeListener _onCameraChangeListener;
    private OnInfoWindowClickListener _onInfoWindowClickListener;
    private OnMapClickListener _onMapClickListener;
    private OnMapLoadedCallback _onMapLoadedCallback;
    private OnMarkerClickListener _onMarkerClickListener;
    private OnMarkerDragListener _onMarkerDragListener;
    private OnMyLocationChangeListener _onMyLocationChangeListener;

    private boolean _rendered;
    private boolean _resumed;
    private boolean _cameraChangePending;
    private Runnable _animationEnd;
    private CancelableCallback _animationCallback;

    private boolean _myLocationEnabled;
    private LocationSource _locationSource;
    private LocationSource _activeSource;
    private LocationSource _platformSource;
    private LocationSource.OnLocationChangedListener _sourceListener;
    private Location _myLocation;

    private final Runnable _cameraChange = () -> {
        _cameraChangePending = false;
        getDrawnTiles();
        if (_onCameraChangeListener != null) _onCameraChangeListener.onCameraChange(_camera);
    };

    private final Runnable _mapLoaded = () -> {
        OnMapLoadedCallback callback = _onMapLoadedCallback;
        _onMapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    };

    GoogleMap(View view) {
        _view = view;
    }

    //#region Camera and projection
    public CameraPosition getCameraPosition() {
        return _camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        onCancelAnimation();
        _camera = onClamp(update._target.from(this));
        onPostCameraChange();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, ANIMATION_MS, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        onCancelAnimation();
        CameraPosition target = onClamp(update._target.from(this));
        _animationCallback = callback;
        _animationEnd = () -> {
            _animationEnd = null;
            CancelableCallback finished = _animationCallback;
            _animationCallback = null;
            _camera = target;
            _handler.removeCallbacks(_cameraChange);
            _cameraChange.run();
            if (finished != null) finished.onFinish();
        };
        _handler.postDelayed(_animationEnd, durationMs);
    }

    public Projection getProjection() {
        return new Projection(_camera, getViewWidth(), getViewHeight(), getDensity());
    }

    // the map view's size; before the view is laid out, the display's
    int getViewWidth() {
        return _view.getWidth() > 0 ? _view.getWidth() : _view.getResources().getDisplayMetrics().widthPixels;
    }

    int getViewHeight() {
        return _view.getHeight() > 0 ? _view.getHeight() : _view.getResources().getDisplayMetrics().heightPixels;
    }

    float getDensity() {
        return _view.getResources().getDisplayMetrics().density;
    }

    private CameraPosition onClamp(CameraPosition position) {
        double latitude = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, position.target.latitude));
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return new CameraPosition(new LatLng(latitude, position.target.longitude), zoom, position.tilt, position.bearing);
    }

    private void onCancelAnimation() {
        if (_animationEnd == null) return;
        _handler.removeCallbacks(_animationEnd);
        _animationEnd = null;
        CancelableCallback cancelled = _animationCallback;
        _animationCallback = null;
        if (cancelled != null) cancelled.onCancel();
    }

    private void onPostCameraChange() {
        if (_rendered && !_cameraChangePending) {
            _cameraChangePending = true;
            _handler.post(_cameraChange);
        }
    }
    //#endregion

    //#region Map state
    public int getMapType() {
        return _mapType;
    }

    public void setMapType(int type) {
        _mapType = type;
    }

    public void setBuildingsEnabled(boolean enabled) {
        _buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        _infoWindowAdapter = adapter;
    }
    //#endregion

    //#region Markers, shapes, tile overlays
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        _markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        _shapes.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        _shapes.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        _shapes.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        _tileOverlays.add(overlay);
        if (_rendered) _handler.post(this::getDrawnTiles);
        return overlay;
    }

    /*
    - the tiles of the visible tile overlays (lowest zIndex first) covering the visible region at the camera's zoom
     */
    public List<Tile> getDrawnTiles() {
        List<Tile> tiles = new ArrayList<>();
        if (_tileOverlays.isEmpty()) return tiles;
        int zoom = (int) Math.floor(_camera.zoom);
        int count = 1 << zoom;
        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) east += 1.0;
        int left = (int) Math.floor(west * count);
        int right = Math.min(left + count - 1, (int) Math.floor(east * count));
        int top = Math.max(0, (int) Math.floor(Projection.y(bounds.northeast.latitude) * count));
        int bottom = Math.min(count - 1, (int) Math.floor(Projection.y(bounds.southwest.latitude) * count));
        List<TileOverlay> overlays = new ArrayList<>(_tileOverlays);
        overlays.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        for (TileOverlay overlay : overlays) {
            for (int x = left; x <= right; x++) {
                for (int y = top; y <= bottom; y++) {
                    Tile tile = overlay.getTile(Math.floorMod(x, count), y, zoom);
                    if (tile != null && tile != TileProvider.NO_TILE) tiles.add(tile);
                }
            }
        }
        return tiles;
    }

    // called by the stand-in Marker, Circle, Polygon, Polyline and TileOverlay
    public void onRemove(Object item) {
        if (item == _infoWindowMarker) hideInfoWindow(_infoWindowMarker);
        _markers.remove(item);
        _shapes.remove(item);
        _tileOverlays.remove(item);
    }
    //#endregion

    //#region Info window (called by the stand-in Marker; the getters are test hooks too)
    /*
    - the adapter's window, else its contents, else the default window of title and snippet; no window without any
     */
    public void showInfoWindow(Marker marker) {
        if (!marker.isVisible() || !_markers.contains(marker)) return;
        View view = null;
        if (_infoWindowAdapter != null) {
            view = _infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = _infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() == null && marker.getSnippet() == null) return;
        _infoWindowMarker = marker;
        _infoWindowView = view;
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != _infoWindowMarker) return;
        _infoWindowMarker = null;
        _infoWindowView = null;
    }

    public Marker getInfoWindowMarker() {
        return _infoWindowMarker;
    }

    public View getInfoWindowView() {
        return _infoWindowView;
    }
    //#endregion

    //#region Test hooks: a user's touches
    public void tap(LatLng point) {
        Marker marker = onMarkerAt(point);
        if (marker == null) {
            if (_infoWindowMarker != null) hideInfoWindow(_infoWindowMarker);
            if (_onMapClickListener != null) _onMapClickListener.onMapClick(point);
            return;
        }
        if (_onMarkerClickListener != null && _onMarkerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        animateCamera(new CameraUpdate(map -> new CameraPosition(marker.getPosition(), _camera.zoom, _camera.tilt, _camera.bearing)));
    }

    public boolean drag(LatLng from, LatLng... to) {
        Marker marker = onMarkerAt(from);
        if (marker == null || !marker.isDraggable()) return false;
        if (_onMarkerDragListener != null) _onMarkerDragListener.onMarkerDragStart(marker);
        for (LatLng point : to) {
            marker.setPosition(point);
            if (_onMarkerDragListener != null) _onMarkerDragListener.onMarkerDrag(marker);
        }
        if (_onMarkerDragListener != null) _onMarkerDragListener.onMarkerDragEnd(marker);
        return true;
    }

    public void tapInfoWindow() {
        if (_infoWindowMarker != null && _onInfoWindowClickListener != null) {
            _onInfoWindowClickListener.onInfoWindowClick(_infoWindowMarker);
        }
    }

    public void settleCamera() {
        Runnable pending = _animationEnd != null ? _animationEnd : _cameraChangePending ? _cameraChange : null;
        if (pending == null) return;
        _handler.removeCallbacks(pending);
        pending.run();
    }

    /*
    - the visible marker nearest to the point on screen, within the touch radius; on a tie the one drawn on top
     */
    private Marker onMarkerAt(LatLng point) {
        Projection projection = getProjection();
        Point touch = projection.toScreenLocation(point);
        double best = TOUCH_RADIUS_DP * getDensity();
        Marker hit = null;
        for (int i = _markers.size() - 1; i >= 0; i--) {
            Marker marker = _markers.get(i);
            if (!marker.isVisible()) continue;
            Point at = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(at.x - touch.x, at.y - touch.y);
            if (distance < best || (distance == best && hit != null && marker.getZIndex() > hit.getZIndex())) {
                best = distance;
                hit = marker;
            }
        }
        return hit;
    }
    //#endregion

    //#region Lifecycle (from MapFragment)
    void onRendered() {
        if (_rendered) return;
        _rendered = true;
        _handler.post(_mapLoaded);
        onPostCameraChange();
    }

    void onResume() {
        _resumed = true;
        onUpdateLocationSource();
    }

    void onPause() {
        _resumed = false;
        onUpdateLocationSource();
    }
    //#endregion

    //#region My-location layer
    public void setMyLocationEnabled(boolean enabled) {
        _myLocationEnabled = enabled;
        onUpdateLocationSource();
    }

    public void setLocationSource(LocationSource source) {
        _locationSource = source;
        onUpdateLocationSource();
    }

    public Location getMyLocation() {
        return _myLocationEnabled ? _myLocation : null;
    }

    /*
    - the source runs while the layer is on and the map resumed: deactivate the old one, activate the new one
     */
    private void onUpdateLocationSource() {
        LocationSource wanted = null;
        if (_myLocationEnabled && _resumed) {
            if (_locationSource == null && _platformSource == null) _platformSource = new PlatformLocationSource();
            wanted = _locationSource != null ? _locationSource : _platformSource;
        }
        if (wanted == _activeSource) return;
        LocationSource old = _activeSource;
        _activeSource = wanted;
        _sourceListener = null;
        if (old != null) old.deactivate();
        if (wanted == null) return;
        _sourceListener = new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (_sourceListener != this) return;
                _myLocation = location;
                if (_onMyLocationChangeListener != null) _onMyLocationChangeListener.onMyLocationChange(location);
            }
        };
        wanted.activate(_sourceListener);
    }

    /*
    - the layer's own source when the app sets none (the real map uses the fused provider of the Play Services app):
      fixes of the platform's enabled providers
     */
    private final class PlatformLocationSource implements LocationSource, LocationListener {
        private OnLocationChangedListener _listener;

        @Override
        public void activate(OnLocationChangedListener listener) {
            _listener = listener;
            LocationManager manager = (LocationManager) _view.getContext().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                try {
                    manager.requestLocationUpdates(provider, 1000L, 0.0f, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // no location permission: no fixes
                }
            }
        }

        @Override
        public void deactivate() {
            ((LocationManager) _view.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            _listener = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (_listener != null) _listener.onLocationChanged(location);
        }
    }
    //#endregion

    //#region Listeners
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        _onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        _onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _onMapClickListener = listener;
    }

    // no test presses the map long: the listener is not kept
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    /*
    - fires once, when the map has rendered (at once, on the looper, when it already has)
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        _onMapLoadedCallback = callback;
        if (_rendered && callback != null) {
            _handler.removeCallbacks(_mapLoaded);
            _handler.post(_mapLoaded);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        _onMarkerDragListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        _onMyLocationChangeListener = listener;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    // only the types: maps-extensions' map and shape managers name them (the JVM's verifier loads them when the
    // extended map is built); the app sets none of these listeners, so the stand-in never calls them
    public interface OnCameraIdleListener {
    }

    public interface OnCameraMoveCanceledListener {
    }

    public interface OnCameraMoveListener {
    }

    public interface OnCameraMoveStartedListener {
    }

    public interface OnCircleClickListener {
    }

    public interface OnGroundOverlayClickListener {
    }

    public interface OnInfoWindowCloseListener {
    }

    public interface OnInfoWindowLongClickListener {
    }

    public interface OnMyLocationButtonClickListener {
    }

    public interface OnPoiClickListener {
    }

    public interface OnPolygonClickListener {
    }

    public interface OnPolylineClickListener {
    }

    public interface SnapshotReadyCallback {
    }
    //#endregion
}
