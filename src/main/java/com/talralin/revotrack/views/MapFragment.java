/*
 * Shows a vehicle's live location on a Google Map and replays a chosen day's recorded route. Live
 * LocationEvents and VehicleDataEvents arrive over EventBus; while mKeepUpdate is true, each
 * location clears the map and draws one marker. Picking a date fetches a detailed report with
 * Retrofit, turns each report point into a hidden marker in the markers list, and hands that list
 * to the inner Animator. The Animator moves a green tracking marker between consecutive points by
 * reposting itself on mHandler, and the seek bar and the play, rewind and fast-forward buttons
 * drive its currentIndex, start and pausedAt fields. The camera position is saved to default
 * SharedPreferences when the view is destroyed and restored when the map becomes ready.
 */
package com.talralin.revotrack.views;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.LocationEvent;
import com.talralin.revotrack.data.VehicleDataEvent;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.detailedreport.DetailedResponse;
import com.talralin.revotrack.rest.model.detailedreport.Report;
import com.talralin.revotrack.rest.model.detailedreport.StopIdle;
import com.talralin.revotrack.utility.DateUtil;
import com.talralin.revotrack.utility.DialogFactory;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener {

    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Null until onMapReady runs. onLocationEvent checks for null, but clearMarkers, saveCamPos,
     * loadCamPos and the Animator use it directly, so they assume the map is ready.
     */
    private GoogleMap mGoogleMap;
    int currentPt;
    private ImageButton mMapBackToMainButton;
    private Button mSMSLogsButton;
    private SupportMapFragment mapFragment;
    /**
     * The newest live location, kept so it can be drawn once the map is ready and again when Now
     * is pressed. reset() sets it back to null.
     */
    private LocationEvent mLastLocationEvent;
    /**
     * Set from VehicleDataEvent. While it is null, choosing a date shows an error dialog instead
     * of sending a request.
     */
    private String mServerVehicleId = null;
    private String mCurrentVehicle;
    /**
     * The last successful report. The Animator reads its time list by currentIndex, so the list
     * must line up with markers.
     */
    private DetailedResponse mDetailedResponse;

    private SettingsManager mSettingsManager;

    // The inflated view is kept static so it can be reused instead of inflating it again every time.
    private static View view;
    /**
     * One hidden marker per report point, in report order. Index i matches report time i and seek
     * bar progress i. clearMarkers empties it together with the map so the two stay in step.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private Marker selectedMarker;
    /**
     * Created when the fragment is constructed. The Animator posts itself here every 16 ms, and
     * removeCallbacks on this handler is what stops playback.
     */
    private final Handler mHandler = new Handler();

    SharedPreferences settings;

    /**
     * While true, live location events wipe the map and recenter it. A successful report sets it
     * to false so the route is kept, and the Now button sets it back to true.
     */
    private Boolean mKeepUpdate = true;
    /**
     * True only between the user's touch start and touch stop on the seek bar. Progress changes
     * move the animator only in that window, so the animator's own setProgress calls do not feed
     * back into it.
     */
    boolean onDrag = false;

    /**
     * Bound by ButterKnife in onCreateView. Rewind and fast forward change how many milliseconds
     * each segment of the replay takes.
     */
    @OnClick({R.id.playpause, R.id.now_btn, R.id.rewind, R.id.fast_forward, R.id.pick_date})
    void onClick(View view){
        switch (view.getId()){
            case R.id.playpause:
                if(animator.getPlayPauseState()) {
                    animator.setNormalAnimateSpeed();
                    animator.pause();
                } else {
                    animator.resume();
                }
                break;
            case R.id.rewind:
                animator.slower();
                break;
            case R.id.fast_forward:
                animator.faster();
                break;
            case R.id.now_btn:
                setKeepUpdate(true);
                hideRouteLayout();
                // Drops the history route and its playback, and redraws the last live location,
                // if one is known.
                clearMarkers();
                animator.stopAnimation();
                initLastLocation();
                break;
            case R.id.pick_date:
                // The picker opens on today's date. The chosen date is handled by myDateListener.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(getActivity(), myDateListener, year, month, day).show();
                break;
        }
    }

    @BindView(R.id.pick_date)
    Button mPickDate;

    @BindView(R.id.now_btn)
    Button mNow;

    @BindView(R.id.playpause)
    ImageButton mPlayPauseButton;

    @BindView(R.id.rewind)
    ImageButton mRewindButton;

    @BindView(R.id.fast_forward)
    ImageButton mFastForward;

    @BindView(R.id.time_tv)
    TextView mTimeTextView;

    @BindView(R.id.seekBar1)
    SeekBar mSeekBar;

    @BindView(R.id.playbacklayout)
    LinearLayout mPlaybackLayout;

    public static MapFragment newInstance(int index) {
        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ONCREATE MapFragment");
        // Registration happens here and is undone in onDestroy, so events can arrive while no view
        // or map exists. onLocationEvent copes with a missing map.
        mSettingsManager = SettingsManager.getInstance(getContext());
        EventBus.getDefault().register(this);
        // Holds the saved camera position used by saveCamPos and loadCamPos.
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate a map layout
        if (view != null) {
            // A view can have only one parent, so the shared static view is taken out of any old
            // container first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws InflateException, the earlier static view is kept and bound again
        // below.
        try {
            view = inflater.inflate(R.layout.fragment_map,
                    container, false);
        } catch (InflateException e) {
            Log.d(TAG, "map is there!");
        }

        // Binds the @BindView fields and the @OnClick handler to whichever view is now held in
        // view.
        ButterKnife.bind(this, view);

        // The map is a child fragment of this one. getMapAsync calls onMapReady later, after which
        // mGoogleMap can be used.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapBackToMainButton = view.findViewById(R.id.mapBackToMain);
        mMapBackToMainButton.setOnClickListener(onClickListener);

        mSMSLogsButton = view.findViewById(R.id.smsLog);
        mSMSLogsButton.setOnClickListener(onClickListener);

        // The playback controls start hidden and appear only after a date is chosen.
        hideRouteLayout();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "MAP READY");
        // The 140 px top padding shifts the map's own controls and its visual center down.
        googleMap.setPadding(0, 140, 0, 0);
        mGoogleMap = googleMap;
        // Restores the saved camera first, then draws a location that arrived before the map was
        // ready.
        loadCamPos();

        if (mLastLocationEvent != null) {
            initLastLocation();
        }
    }

    /**
     * Handles the two buttons wired in onViewCreated. mapBackToMain casts the host to MainActivity
     * and switches its pager to page 1, so this fragment must live in MainActivity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.smsLog:
                    mSettingsManager.setAppStatus(true);
                    Intent intent = new Intent(getContext(), SMSLogActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mapBackToMain:
                    ((MainActivity)getActivity()).getViewPager().setCurrentItem(1);
                    break;
                    default:
                        break;

            }
        }
    };


    @Subscribe
    public void onVehicleDataEvent(VehicleDataEvent vehicleDataEvent) {
        mServerVehicleId = vehicleDataEvent.getServerVehicleId();
        mCurrentVehicle = vehicleDataEvent.getNumberPlate();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default behavior of centering on the device location.
        return false;
    }

    public void initLastLocation() {
        // Redraws the stored event. A null event returns early in onLocationEvent.
        onLocationEvent(mLastLocationEvent);
    }

    @Subscribe
    public void onLocationEvent(LocationEvent locationEvent) {
        // The event is stored before the null check, so a null event also clears the remembered
        // location.
        mLastLocationEvent = locationEvent;
        if (locationEvent == null) {
            return;
        }

        String info = "KeyOff";
        if (locationEvent.keyon) {
            info = "KeyOn";
        }

        if (mGoogleMap != null) {
            // Only in live mode. clear() also removes any route, polyline and stop markers. In
            // replay mode the event is only stored and is drawn when Now is pressed.
            if (mKeepUpdate) {
                mGoogleMap.clear();
                mGoogleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(locationEvent.latitude, locationEvent.longitude), 18));
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(locationEvent.latitude, locationEvent.longitude))
                        .title(locationEvent.numberPlate + " : " + locationEvent.time)
                        .snippet(info + " " + locationEvent.speed + "km/h " + locationEvent.battery + "V")
                ).showInfoWindow();
            }
            Log.d(TAG, "Location: " + locationEvent.longitude + "," + locationEvent.latitude);
        } else {
            Log.d(TAG, "No map");
        }
    }

    /**
     * The map is cleared and the stored location dropped only when the map exists. Otherwise
     * nothing changes.
     */
    public void reset() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            mLastLocationEvent = null;
        }
    }

    public void setKeepUpdate(boolean keepUpdate) {
        mKeepUpdate = keepUpdate;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view,
                              int year, int month, int dayOfMonth) {
            // The controls are shown before the vehicle check, so they become visible even when
            // the error dialog appears.
            showRouteLayout();
            // DatePicker months are zero-based, so the month gets +1 and is padded to two digits.
            // For example, month 2 becomes "03". The request date has the form
            // year-MM-ddT00:00:00Z.
            String monthText = String.format("%02d", month+1);
            String day = String.format("%02d", dayOfMonth);
            if (mServerVehicleId == null) {
                DialogFactory.createGenericErrorDialog(getContext(), "This vehicle has no online capability.").show();
                return;
            }
            // The request carries the server token, customer id, vehicle id and a midnight UTC
            // date. Retrofit on Android runs this callback on the main thread, which is why it can
            // touch views and the map.
            NetworkUtil.getRetrofit(mSettingsManager.getServerToken()).getDetailedReport(mSettingsManager.getServerCustomerId(), mServerVehicleId, year + "-" + monthText + "-" + day + "T00:00:00Z").enqueue(new Callback<DetailedResponse>() {
                @Override
                public void onResponse(Call<DetailedResponse> call, Response<DetailedResponse> response) {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "Get Vehicle Data Successfully");
                        // Before new points are added, live mode stops, the map and markers are
                        // cleared, the seek bar and index return to 0, and any queued animation
                        // frame is removed.
                        mKeepUpdate = false;
                        mDetailedResponse = response.body();
                        clearMarkers();
                        mSeekBar.setProgress(0);
                        animator.resetCurrentIndex();
                        mHandler.removeCallbacks(animator);
                        Log.d(TAG, markers.size()+"");
                        // With no report, the map stays empty because live mode is already off.
                        // Pressing Now brings the live marker back.
                        if (mDetailedResponse.getReport() == null) {
                            DialogFactory.createSimpleOkErrorDialog(getContext(), R.string.found_no_data, R.string.found_no_data).show();
                            return;
                        }
                        // startAnimation needs at least two points. It draws the polyline and stop
                        // markers, and its camera animation starts the run loop. The pause posted
                        // one second later leaves the replay waiting for the user.
                        addDefaultLocations(mDetailedResponse.getReport());
                        animator.startAnimation(true);
                        new Handler().postDelayed(new Runnable() { @Override public void run() {
                            animator.pause();
                        } }, 1000);
                        // Progress runs over point indexes 0 to time count minus 1. This assumes
                        // the time list is as long as the lat list.
                        mSeekBar.setMax(mDetailedResponse.getReport().getTime().size() - 1);
                        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            int progress = 0;
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
                                progress = prog;
                                // Play is disabled at the last two positions. With 5 points,
                                // progress 3 or 4 disables it.
                                if (prog >= markers.size()-2) {
                                    mPlayPauseButton.setEnabled(false);
                                } else {
                                    mPlayPauseButton.setEnabled(true);
                                }
                                if (onDrag)
                                    animator.setCurrentIndex(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Touching the bar pauses playback so the running animation does
                                // not move the marker during the drag.
                                onDrag = true;
                                animator.pause();
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                onDrag = false;
                            }
                        });
                    } else {
                        // On an HTTP error or a failed connection only a toast is shown. Live mode
                        // and the map are left as they were.
                        Toast.makeText(getContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<DetailedResponse> call, Throwable t) {
                    Log.d(TAG, "Failed:" + t.getMessage());
                    Toast.makeText(getContext(), "Failed to connect to server..", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Map onPause!");
        if (mapFragment != null) {
            mapFragment.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment is looked up by id and removed. saveCamPos then reads mGoogleMap, which
        // is null if the map never became ready, and any exception is caught and logged.
        SupportMapFragment f = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
        Log.d(TAG, "Map onDestroy!");
        try {
            saveCamPos();
        } catch (Exception e) {
            Log.d(TAG, "Ex:" + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "Map Low Memory!");
        mapFragment.onLowMemory();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "ONSTOP MapFragment");
        // Stopping the fragment pauses playback. pause does nothing when no route markers exist.
        animator.pause();
        super.onStop();
    }

    /**
     * SharedPreferences has no double type, so latitude and longitude are stored as raw long bits
     * and turned back with longBitsToDouble in loadCamPos.
     */
    private void saveCamPos() {
        CameraPosition cp = mGoogleMap.getCameraPosition();
        double lng = cp.target.longitude;
        double lat = cp.target.latitude;
        float zoom = cp.zoom;
        float bearing = cp.bearing;
        float tilt = cp.tilt;
        SharedPreferences.Editor edt = settings.edit();

        edt.putLong("longitude", Double.doubleToRawLongBits(lng));
        edt.putLong("latitude", Double.doubleToRawLongBits(lat));
        edt.putFloat("zoom", zoom);
        edt.putFloat("bearing", bearing);
        edt.putFloat("tilt", tilt);
        edt.commit();
    }

    private void loadCamPos() {
        // With nothing saved, the defaults put the camera at 0,0 with zoom 18. Only the target and
        // zoom are applied to the camera.
        Double savedlatitude = Double.longBitsToDouble(settings.getLong("latitude", Double.doubleToLongBits(0.0)));
        Double savedlongitude = Double.longBitsToDouble(settings.getLong("longitude", Double.doubleToLongBits(0.0)));
        Float savedzoom = settings.getFloat("zoom", 18);
        Float savedtilt = settings.getFloat("tilt", 30);
        Float savedbearing = settings.getFloat("bearing", 90);

        mGoogleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(savedlatitude, savedlongitude), savedzoom));
    }

    /**
     * Latitude and longitude are read at the same index, so both lists must have equal length.
     * Each point becomes a hidden marker.
     */
    private void addDefaultLocations(Report report) {
        for (int i=0; i<report.getLat().size(); i++) {
            addMarkerToMap(new LatLng(report.getLat().get(i), report.getLng().get(i)));
        }
    }

    public void hideRouteLayout() {
        mPlaybackLayout.setVisibility(View.GONE);
    }

    public void showRouteLayout() {
        mPlaybackLayout.setVisibility(View.VISIBLE);
    }

    public void navigateToPoint(LatLng latLng, float tilt, float bearing, float zoom, boolean animate) {
        CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(zoom).bearing(bearing).tilt(tilt).build();
        changeCameraPosition(position, animate);
    }

    public void navigateToPoint(LatLng latLng, boolean animate) {
        // Only the target is set. The builder's own defaults fill in zoom, tilt and bearing.
        CameraPosition position = new CameraPosition.Builder().target(latLng).build();
        changeCameraPosition(position, animate);
    }

    /**
     * animateCamera moves smoothly and moveCamera jumps at once. Both need the map to be ready.
     */
    private void changeCameraPosition(CameraPosition cameraPosition, boolean animate) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        if (animate) {
            mGoogleMap.animateCamera(cameraUpdate);
        } else {
            mGoogleMap.moveCamera(cameraUpdate);
        }
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        // The provider string only satisfies the Location constructor. Only latitude and longitude
        // are used.
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    /**
     * Location.bearingTo gives degrees east of true north, from -180 to 180.
     */
    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL= convertLatLngToLocation(begin);
        Location endL= convertLatLngToLocation(end);

        return beginL.bearingTo(endL);
    }

    /**
     * Normal switches to satellite. Satellite or any other type switches to normal.
     */
    public void toggleStyle() {

        if (GoogleMap.MAP_TYPE_NORMAL == mGoogleMap.getMapType()) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Markers are added hidden. The route is drawn by the polyline and the tracking marker, and
     * these markers only supply positions and indexes.
     */
    public void addMarkerToMap(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        Marker marker = mGoogleMap.addMarker(markerOptions);
        marker.setVisible(false);
        markers.add(marker);
    }

    /**
     * Removes everything on the map, including the live marker, polyline, stop markers and
     * tracking marker, and empties the list so indexes start over.
     */
    public void clearMarkers() {
        mGoogleMap.clear();
        markers.clear();
    }

    /**
     * Requires selectedMarker to be set, which happens through highLightMarker.
     */
    public void removeSelectedMarker() {
        markers.remove(selectedMarker);
        selectedMarker.remove();
    }

    private void highLightMarker(int index) {
        highLightMarker(this.markers.get(index));
    }

    /**
     * Recolors the marker azure and remembers it as selected. The marker stays hidden.
     */
    private void highLightMarker(Marker marker) {
        marker.setVisible(false);
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        this.selectedMarker = marker;
    }

    private void hideMarker(int index) {
        hideMarker(markers.get(index));
    }

    private void hideMarker(Marker marker) {
        marker.setVisible(false);
    }

    private void resetMarkers() {
        for (Marker marker : markers) {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }
    }

    /**
     * Each run computes the fraction t of the current segment from the time since start and
     * ANIMATE_SPEEED, and places the tracking marker between markers currentIndex and
     * currentIndex+1. It reposts itself every 16 ms until t reaches 1, then moves on to the next
     * segment or stops after the last one.
     */
    public class Animator implements Runnable {

        /**
         * Milliseconds per segment, so a larger value means slower playback.
         */
        private int ANIMATE_SPEEED = 1000;
        private static final int ANIMATE_SPEEED_TURN = 500;
        private static final int BEARING_OFFSET = 20;

        private final Interpolator interpolator = new LinearInterpolator();

        /**
         * Start index of the current segment, and also the seek bar progress.
         */
        int currentIndex = 0;

        boolean isPlaying = false;

        float tilt = 0;
        float zoom = 15.5f;
        boolean upward = true;

        /**
         * Uptime at which the current segment began. resume pushes it forward by the time spent
         * paused.
         */
        long start = SystemClock.uptimeMillis();
        // When playback was paused, 0 while it plays.
        long pausedAt = 0;

        LatLng endLatLng = null;
        LatLng beginLatLng = null;

        boolean showPolyline = false;

        /**
         * Created in setupCameraPositionForMovement. setPosition needs it to exist.
         */
        private Marker trackingMarker;

        private PolylineOptions rectOptions = new PolylineOptions();

        private Polyline polyLine;

        /**
         * The time shown belongs to point currentIndex, not to the interpolated position. The
         * camera jumps first if the point is off screen.
         */
        public void setPosition(LatLng latlng) {
            checkMarkerInBounds(latlng);
            trackingMarker.setPosition(latlng);

            String info = "Time : " + DateUtil.getFormatedDateTimeNoMs(mDetailedResponse.getReport().getTime().get(currentIndex));
            trackingMarker.setSnippet(info);
            trackingMarker.showInfoWindow();

            mTimeTextView.setText(info);
        }

        public void reset() {
            resetMarkers();

            // With fewer than two markers getEndLatLng throws an index error. The exception is
            // logged and the previous segment ends are kept.
            try {
                endLatLng = getEndLatLng();
                beginLatLng = getBeginLatLng();
            } catch (Exception e) {
                Log.d(TAG, "E:", e);
            }

            start = SystemClock.uptimeMillis();
            pausedAt = 0;

            currentIndex=0;
        }

        public void setNormalAnimateSpeed() {

            // Pausing while playing calls this, so the speed goes back to 1000 ms per segment and
            // any faster or slower setting is lost.
            ANIMATE_SPEEED = 1000;
        }

        /**
         * Removes the queued frame. The flags and timestamps are left unchanged.
         */
        public void stop() {
            mHandler.removeCallbacks(animator);
        }

        /**
         * pausedAt is set only on the first pause, so repeated pauses keep the earliest time and
         * resume subtracts the whole pause.
         */
        public void pause() {
            if (markers.size() > 0) {
                isPlaying = false;
                if (pausedAt == 0)
                    pausedAt = SystemClock.uptimeMillis();
                mPlayPauseButton.setImageResource(R.mipmap.play);
                mHandler.removeCallbacks(animator);
            }
        }

        /**
         * With 5 markers the check is currentIndex > 3, so after the final segment sets the index
         * to 4 play does nothing. With no markers, 0 > -2 returns at once.
         */
        public void resume() {
            if (currentIndex > markers.size()-2) {
                return;
            }
            if (markers.size() > 0) {
                isPlaying = true;
                // The time spent paused is not part of the segment's elapsed time.
                if (pausedAt != 0)
                    start += SystemClock.uptimeMillis() - pausedAt;
                pausedAt = 0;
                mPlayPauseButton.setImageResource(R.mipmap.pause);
                // The first frame runs 16 ms later and continues the segment where it stopped.
                mHandler.postDelayed(animator, 16);
            }
        }

        public void slower() {
            // Compound assignment truncates to int, for example 1000 becomes 1200.
            ANIMATE_SPEEED *= 1.2;
        }

        public void faster() {
            // For example, 1000 / 1.2 truncates to 833 ms per segment.
            ANIMATE_SPEEED /= 1.2;
        }

        public boolean getPlayPauseState() {
            return isPlaying;
        }

        /**
         * Order matters. reset sets the segment ends and start time from index 0, then marker 0 is
         * selected, the polyline and stop markers are drawn, and the camera move creates the
         * tracking marker. At least two markers are needed.
         */
        public void initialize(boolean showPolyLine) {
            reset();

            this.showPolyline = showPolyLine;

            highLightMarker(0);

            if(showPolyLine) {
                polyLine = initializePolyLine();
                initializeStopIdle();
            }
            setupCameraPositionForMovement(markers.get(0).getPosition(), markers.get(1).getPosition());

        }

        /**
         * pausedAt is set equal to start, so a later resume pushes start forward by the time since
         * this call and the segment replays from its beginning. At the last index there is no next
         * point, so the segment ends are left unchanged.
         */
        public void setCurrentIndex(int index) {
            currentIndex = index;
            if (markers.size() > 0)
                setPosition(markers.get(index).getPosition());
            // Playing on from here runs this index's segment from its start.
            if (index < markers.size() - 1) {
                beginLatLng = getBeginLatLng();
                endLatLng = getEndLatLng();
                start = SystemClock.uptimeMillis();
                pausedAt = start;
            }
        }

        public void resetCurrentIndex() { currentIndex = 0; }

        /**
         * The first snippet shows the raw time string, and setPosition replaces it with a
         * formatted one. Zoom is raised to at least 16. When the 500 ms camera move finishes, the
         * animator is reset and posted, which starts the run loop. A cancelled move never starts
         * it.
         */
        private void setupCameraPositionForMovement(LatLng startPosition, LatLng secondPosition) {
            float bearing = bearingBetweenLatLngs(startPosition, secondPosition);

            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(startPosition)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .title(mCurrentVehicle)
                    .snippet("Time : " + mDetailedResponse.getReport().getTime().get(currentIndex)));

            float zoom = (mGoogleMap.getCameraPosition().zoom >= 16) ? mGoogleMap.getCameraPosition().zoom :16;
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(startPosition)
                    .zoom(zoom)
                    .build();

            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    System.out.println("finished camera");
                    animator.reset();
                    Handler handler = new Handler();
                    handler.post(animator);
                }

                @Override
                public void onCancel() {
                    System.out.println("cancelling camera");
                }
            });
        }

        /**
         * A fresh PolylineOptions holds every point in report order, so earlier routes are not
         * added on again.
         */
        private  Polyline initializePolyLine() {
            rectOptions = new PolylineOptions();
            for (int i=0; i<markers.size(); i++)
                rectOptions.add(markers.get(i).getPosition());

            return mGoogleMap.addPolyline(rectOptions);
        }

        /**
         * The stop/idle lists are read in parallel by index. The loop bound comes from the status
         * list, so the other lists must be at least as long.
         */
        private void initializeStopIdle() {
            StopIdle stopIdle = mDetailedResponse.getStopIdle();

            for (int i=0; i<mDetailedResponse.getStopIdle().getStopIdle().size(); i++) {
                LatLng location = new LatLng(stopIdle.getLat().get(i), stopIdle.getLng().get(i));
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(location)
                        .title(stopIdle.getStopIdle().get(i))
                        .icon(BitmapDescriptorFactory.defaultMarker(getStopIdleColor(stopIdle.getStopIdle().get(i))))
                        .snippet("From: " + stopIdle.getStartTime().get(i) + " To: " + stopIdle.getEndTime().get(i))
                );
            }
        }

        /**
         * "Idling" gets yellow and any other status gets red.
         */
        private float getStopIdleColor(String status) {
            if (status.equals("Idling")) {
                return BitmapDescriptorFactory.HUE_YELLOW;
            }
            return BitmapDescriptorFactory.HUE_RED;
        }

        /**
         * If the point is outside the visible region, the camera jumps to it with tilt and bearing
         * 0 and keeps the current zoom.
         */
        private void checkMarkerInBounds(LatLng latlng) {
            boolean containsMarker = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.contains(latlng);

            if (!containsMarker) {
                navigateToPoint(latlng, 0, 0, mGoogleMap.getCameraPosition().zoom, false);
            }
        }

        private void updatePolyLine(LatLng latlng) {
            List<LatLng> points = polyLine.getPoints();
            points.add(latlng);
            polyLine.setPoints(points);
        }

        /**
         * Clears the playing flag and the queued frame. pausedAt is not changed.
         */
        public void stopAnimation() {
            isPlaying = false;

            animator.stop();
        }

        public void startAnimation(boolean showPolyLine) {
            // At least two points are needed. initialize() reads markers 0 and 1, and with fewer
            // points nothing is drawn and no tracking marker is created.
            if (markers.size() > 1) {
                animator.initialize(showPolyLine);
            }
        }

        @Override
        public void run() {
            // Example: with ANIMATE_SPEEED at 1000 and 250 ms elapsed, t is 0.25, so the marker
            // sits a quarter of the way from begin to end. The linear interpolator returns its
            // input unchanged.
            long elapsed = SystemClock.uptimeMillis() - start;
            double t = interpolator.getInterpolation((float) elapsed
                    / ANIMATE_SPEEED);

            double lng = t * endLatLng.longitude + (1 - t)
                    * beginLatLng.longitude;
            double lat = t * endLatLng.latitude + (1 - t)
                    * beginLatLng.latitude;

            LatLng currentPosition = new LatLng(lat, lng);

            setPosition(currentPosition);

            if (t < 1.0) {
                // Post again 16ms later.
                mHandler.postDelayed(this, 16);
            } else {
                System.out.println("Move to next marker.... current = "
                        + currentIndex + " and size = " + markers.size());
                // imagine 5 elements -  0|1|2|3|4 currentindex must be smaller than 4
                if (currentIndex < markers.size() - 2) {

                    // setProgress fires onProgressChanged, which updates the play button but does
                    // not move the animator because onDrag is false.
                    currentIndex++;
                    mSeekBar.setProgress(currentIndex);

                    endLatLng = getEndLatLng();
                    beginLatLng = getBeginLatLng();

                    // Each new segment starts timing from now, so t begins again at 0.
                    start = SystemClock.uptimeMillis();

                    LatLng begin = getBeginLatLng();
                    LatLng end = getEndLatLng();

                    float bearingL = bearingBetweenLatLngs(begin, end);

                    start = SystemClock.uptimeMillis();
                    mHandler.postDelayed(animator, 16);

                } else {
                    // After the last segment the index becomes size minus 1, which is the value
                    // resume checks to refuse play. With 5 points it ends at 4.
                    currentIndex++;
                    stopAnimation();
                }

            }
        }

        private LatLng getEndLatLng() {
            // Requires currentIndex + 1 < markers.size().
            return markers.get(currentIndex + 1).getPosition();
        }

        private LatLng getBeginLatLng() {
            return markers.get(currentIndex).getPosition();
        }

        private void adjustCameraPosition() {
            if (upward) {
                if (tilt < 90) {
                    tilt++;
                    zoom-=0.01f;
                } else {
                    upward=false;
                }
            } else {
                if (tilt > 0) {
                    tilt--;
                    zoom+=0.01f;
                } else {
                    upward=true;
                }
            }
        }

    }

    /**
     * Created together with the fragment. The click handlers, report callback and seek bar all
     * share this single instance, and it reaches the fragment's fields through the enclosing
     * instance.
     */
    private Animator animator = new Animator();

    GoogleMap.CancelableCallback MyCancelableCallback =
            new GoogleMap.CancelableCallback() {

                @Override
                public void onCancel() {
                    System.out.println("onCancelled called");
                }

                @Override
                public void onFinish() {
                    if (++currentPt < markers.size())
                    {
                        float targetBearing = bearingBetweenLatLngs(mGoogleMap.getCameraPosition().target, markers.get(currentPt).getPosition());
                        LatLng targetLatLng = markers.get(currentPt).getPosition();

                        System.out.println("currentPt  = " + currentPt);
                        System.out.println("size  = " + markers.size());

                        CameraPosition cameraPosition =
                                new CameraPosition.Builder()
                                        .target(targetLatLng)
                                        .zoom(mGoogleMap.getCameraPosition().zoom)
                                        .build();

                        System.out.println("Animate to: " + markers.get(currentPt).getPosition() + "\nBearing: " + targetBearing);
                        markers.get(currentPt).showInfoWindow();
                    }

                }};
}
