/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.MapFragment): the map renderer needs the
 * Play Services app, which no machine here has. Its view is a plain FrameLayout whose size the map projects on,
 * filled with one plain blue-grey that stands in for the map's imagery (the app's white map tools show on it);
 * getMapAsync delivers the map on the main looper once the view exists, and the map then reports itself rendered
 * (map-loaded callback, first camera change). The map's location source runs while the fragment is resumed.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> _callbacks = new ArrayList<>();
    private GoogleMap _map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0x54, 0x6E, 0x7A));
        if (_map == null) {
            _map = new GoogleMap(view);
        } else {
            _map._view = view;
        }
        if (!_callbacks.isEmpty()) _handler.post(this::onDeliver);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        _map.onResume();
    }

    @Override
    public void onPause() {
        _map.onPause();
        super.onPause();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        _callbacks.add(callback);
        if (_map != null) _handler.post(this::onDeliver);
    }

    /*
    - test hook: the stand-in map of this fragment (null until the fragment's view exists); for a maps-extensions
      MapFragment this is the map its extended GoogleMap wraps
     */
    public GoogleMap getMap() {
        return _map;
    }

    private void onDeliver() {
        if (_callbacks.isEmpty()) return;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(_callbacks);
        _callbacks.clear();
        for (OnMapReadyCallback callback : callbacks) callback.onMapReady(_map);
        _map.onRendered();
    }
}
