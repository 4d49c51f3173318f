// Stand-in for Google Play services maps (a host service not served here). It draws nothing: it keeps its
// markers, polylines, camera position, map type and padding, so a test can read what the map holds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** The visible region, as GoogleMap.getProjection().getVisibleRegion() gives it. */
    public static final class VisibleRegion {
        public final LatLngBounds latLngBounds;

        VisibleRegion(LatLngBounds latLngBounds) {
            this.latLngBounds = latLngBounds;
        }
    }

    public final class Projection {
        /** A 256-point tile spans 360 / 2^zoom degrees; the view is taken as one tile each way. */
        public VisibleRegion getVisibleRegion() {
            // Ignores the view's size, tilt and bearing, which the real projection uses; for
            // example, zoom 2 gives half = 45, a box 90 degrees wide each way.
            double half = 180 / Math.pow(2, camera.zoom);
            LatLng c = camera.target;
            return new VisibleRegion(new LatLngBounds(new LatLng(c.latitude - half, c.longitude - half),
                    new LatLng(c.latitude + half, c.longitude + half)));
        }
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private final int[] padding = new int[4];

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    /**
     * The camera jumps at once and onFinish runs before this returns, with the duration ignored;
     * the real map animates and calls onFinish when the move ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update.position;
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() { return camera; }
    public Projection getProjection() { return new Projection(); }
    public int getMapType() { return mapType; }
    public void setMapType(int mapType) { this.mapType = mapType; }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
    }

    public int[] getPadding() { return padding.clone(); }
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
}
