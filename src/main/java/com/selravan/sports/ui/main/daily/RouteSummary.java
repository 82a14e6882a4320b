/*
 * Turns one day's stored record and its recorded locations into display data: per-mode step,
 * distance and calorie totals for text views and popups, and a route of tracks for either an AMap
 * or a Google map. The constructor reads the totals first, then splits the locations into tracks
 * wherever two fixes are more than five minutes apart, and splits each track into segments
 * wherever the mode changes. isEmpty is set when there is no record or no usable location, and
 * both draw methods check it before touching tracks. Drawing marks the route's start and end,
 * colours each segment by mode and moves the camera to the end.
 */
package com.selravan.sports.ui.main.daily;

import android.content.res.Resources;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.selravan.sports.R;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.Daily;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.view.FourLinePopup;
import com.selravan.sports.view.FourLinePopupAlt;
import com.selravan.sports.view.ThreeLinePopup;
import com.google.android.gms.maps.GoogleMap;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RouteSummary {

    /**
     * One decimal place for kilocalories and two for kilometres; with default rounding, 3.456 km
     * shows as "3.46".
     */
    private static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
    private static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

    private int walkCount;
    private int runCount;
    private int climbCount;
    /**
     * Sum of walk, run and climb steps; riding adds no steps.
     */
    public int totalCount;

    /**
     * Distances are held in kilometres, converted from the stored metres.
     */
    private float walkDistance;
    private float runDistance;
    private float climbDistance;
    private float rideDistance;
    private float totalDistance;

    private float walkCalories;
    private float runCalories;
    private float climbCalories;
    private float rideCalories;
    private float totalCalories;

    /**
     * Null until the first valid location is accepted; it stays null, with isEmpty set, when there
     * is none.
     */
    private ArrayList<Track> tracks;

    /**
     * When true, the draw methods only clear the map.
     */
    public boolean isEmpty;

    /**
     * When daily is null, recordedLocations is not read; otherwise it must be non-null, because
     * buildTracks iterates it directly.
     */
    public RouteSummary(Daily daily, List<LocationData> recordedLocations) {

        if (daily == null) {
            isEmpty = true;
        } else {
            loadRecord(daily);
            buildTracks(recordedLocations);
        }
    }

    /**
     * Fills the totals from the record, counting each mode's calories only when that mode shows
     * activity.
     */
    private void loadRecord(Daily daily) {
        // Per-mode steps, distances in metres and calories are stored in these columns.
        walkCount = daily.getWalkStep();
        runCount = daily.getRunStep();
        climbCount = daily.getClimbStep();
        totalCount = walkCount + runCount + climbCount;

        // A stored walk distance of 2350 metres becomes 2.35 km.
        walkDistance = daily.getWalkDistance() / 1000.0f;
        runDistance = daily.getRunDistance() / 1000.0f;
        climbDistance = daily.getClimbDistance() / 1000.0f;
        rideDistance = daily.getRideDistance() / 1000.0f;
        totalDistance = walkDistance + runDistance + climbDistance + rideDistance;

        walkCalories = daily.getWalkCalories();
        runCalories = daily.getRunCalories();
        climbCalories = daily.getClimbCalories();
        rideCalories = daily.getRideCalories();
        // A mode with no steps and no distance contributes no calories even if the record holds
        // some: walk steps 0, distance 0 and 12.5 kcal give 0 walk kcal. Riding has no step count,
        // so its check uses distance alone.
        if (walkCount == 0 && walkDistance == 0) {
            walkCalories = 0;
        }
        if (runCount == 0 && runDistance == 0) {
            runCalories = 0;
        }
        if (climbCount == 0 && climbDistance == 0) {
            climbCalories = 0;
        }
        if (rideDistance == 0) {
            rideCalories = 0;
        }

        totalCalories = walkCalories + runCalories + climbCalories + rideCalories;
    }

    /**
     * Works on an empty summary too, since it reads only the totals. Each label is joined to its
     * number with no space, so a line is the walk label followed by "1200 " and the step word.
     */
    public void showSummary(TextView totalStep, TextView totalDistance, TextView totalCalories,
                            ThreeLinePopup stepPopup, FourLinePopupAlt distancePopup, FourLinePopup caloriesPopup, Resources resources) {
        String walk = resources.getString(R.string.training_walk);
        String run = resources.getString(R.string.training_run);
        String climb = resources.getString(R.string.training_climb);
        String ride = resources.getString(R.string.training_ride);
        String step = resources.getString(R.string.step);
        totalStep.setText(totalCount + " " + step);
        totalDistance.setText(TWO_DECIMAL_FORMAT.format(this.totalDistance) + " km");
        totalCalories.setText(ONE_DECIMAL_FORMAT.format(this.totalCalories) + " kcal");

        // The step popup has three lines because riding counts no steps; the distance and calorie
        // popups add a ride line.
        stepPopup.setTexts(walk + walkCount + " " + step, run + runCount + " " + step, climb + climbCount + " " + step);
        distancePopup.setTexts(walk + TWO_DECIMAL_FORMAT.format(walkDistance) + " km",
                run + TWO_DECIMAL_FORMAT.format(runDistance) + " km", climb + TWO_DECIMAL_FORMAT.format(climbDistance) + " km",
                ride + TWO_DECIMAL_FORMAT.format(rideDistance) + " km");
        caloriesPopup.setTexts(walk + ONE_DECIMAL_FORMAT.format(walkCalories) + " kcal",
                run + ONE_DECIMAL_FORMAT.format(runCalories) + " kcal", climb + ONE_DECIMAL_FORMAT.format(climbCalories) + " kcal",
                ride + ONE_DECIMAL_FORMAT.format(rideCalories) + " kcal");
    }

    /**
     * Walks the locations once in list order, and the gap test assumes ascending time. lastPoint,
     * lastMode and lastTime always describe the previously accepted point.
     */
    private void buildTracks(List<LocationData> recordedLocations) {
        Track track = null;
        TrackSegment segment = null;
        LatLng point = null;
        String mode = null;
        // The value -1 is held until a time parses, and the first branch never reads it.
        long lastTime = -1;
        LatLng lastPoint = null;
        String lastMode = null;

        // Timestamps are twelve digits, from a two-digit year down to seconds, and are read in the
        // default time zone; the formatter is local to this call.
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

        for (LocationData data : recordedLocations) {
            // Points with latitude or longitude outside -180..180 are dropped without touching the
            // previous point's state, so the next gap is measured across them.
            if (!isValidCoordinate(data.getLat()) || !isValidCoordinate(data.getLng())) {
                continue;
            }

            point = new LatLng(data.getLat(), data.getLng());
            // mode may be null only for the first point of a track, because every later point
            // calls equals on it.
            mode = data.getMode();

            // An unparsable timestamp keeps the last point's time: it starts no new track, and the
            // next point's gap is measured from the last time that parsed.
            long time = lastTime;
            try {
                time = fmt.parse(data.getDatetime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A null tracks list means no point has been accepted yet, so the first point opens
            // the first track and segment.
            if (tracks == null) {
                tracks = new ArrayList<>();
                track = new Track(point);
                segment = new TrackSegment(mode);
            } else if (time - lastTime > 300000L) {
                // A gap of more than five minutes starts a new track.
                track.segments.add(segment);
                // The old track ends at the previous point, and the current point opens the new
                // one. Points exactly 300000 ms apart stay in one track, while points 300001 ms
                // apart are split.
                track.end = lastPoint;
                tracks.add(track);

                track = new Track(point);
                segment = new TrackSegment(mode);
            } else if (!mode.equals(lastMode)) {
                // On a mode change, the point is added to the closing segment and again, below, to
                // the new one, so adjacent segments share it and their lines meet.
                segment.points.add(point);

                track.segments.add(segment);
                segment = new TrackSegment(mode);
            }

            // Every accepted point lands in the current segment, including the first point of a
            // new track or segment.
            segment.points.add(point);

            lastPoint = point;
            lastMode = mode;
            lastTime = time;
        }

        // The loop leaves the last segment and track open, so they are closed here, with the last
        // accepted point as the end.
        if (tracks == null) {
            isEmpty = true;
        } else {
            track.segments.add(segment);
            track.end = lastPoint;

            tracks.add(track);
        }
    }

    private boolean isValidCoordinate(double coordinate) {
        return coordinate >= -180 && coordinate <= 180;
    }

    /**
     * Clearing comes before the empty check, so an empty summary leaves a blank map and a redraw
     * replaces earlier overlays.
     */
    public void drawOnAMap(AMap aMap) {
        aMap.clear();

        if (isEmpty) {
            return;
        }

        Resources resources = MyApplication.getInstance().getResources();

        int polylineWidth = resources.getDimensionPixelSize(R.dimen.map_polyline_width);

        int trackCount = tracks.size();

        // start and end are compared by reference. They are the same object only when the track
        // holds one point, since each point is a new LatLng, and such a track gets just the end
        // marker.
        if (trackCount == 1) {
            Track track = tracks.get(0);
            if (track.start == track.end) {
                MapHelper.addMarker(aMap, track.end, MapHelper.getEndIcon(), 1000, 0.5f, 1);

                MapHelper.moveCameraTo(aMap, track.end);
            } else {
                // The end marker's zIndex of 1000 is above the start marker's 999, so the end
                // marker shows when the two overlap.
                MapHelper.addMarker(aMap, track.start, MapHelper.getStartIcon(), 999, 0.5f, 1);
                MapHelper.addMarker(aMap, track.end, MapHelper.getEndIcon(), 1000, 0.5f, 1);

                MapHelper.moveCameraTo(aMap, track.end);

                int segmentCount = track.segments.size();
                for (int j = 0; j < segmentCount; j++) {
                    TrackSegment segment = track.segments.get(j);
                    drawSegment(aMap, segment, polylineWidth, resources);
                }
            }
        } else {
            // With several tracks, only the first track's start and the last track's end are
            // marked.
            Track firstTrack = tracks.get(0);
            Track lastTrack = tracks.get(trackCount - 1);

            LatLng start = firstTrack.start;
            LatLng end = lastTrack.end;

            MapHelper.addMarker(aMap, start, MapHelper.getStartIcon(), 999, 0.5f, 1);
            MapHelper.addMarker(aMap, end, MapHelper.getEndIcon(), 1000, 0.5f, 1);
            MapHelper.moveCameraTo(aMap, end);

            Track lastDrawnTrack = null;
            for (int i = 0; i < trackCount; i++) {
                Track track = tracks.get(i);

                int segmentCount = track.segments.size();
                for (int j = 0; j < segmentCount; j++) {
                    TrackSegment segment = track.segments.get(j);
                    drawSegment(aMap, segment, polylineWidth, resources);
                }

                // From the second track on, a textured arrow line joins the previous track's end
                // to this track's start, bridging the time gap.
                if (i != 0) {
                    MapHelper.addTexturedPolyline(aMap,
                            Arrays.asList(lastDrawnTrack.end, track.start),
                            BitmapDescriptorFactory.fromResource(R.drawable.polyline_arrow),
                            polylineWidth,
                            1);
                }

                lastDrawnTrack = track;
            }
        }
    }

    /**
     * Segments with fewer than two points draw nothing; the resource id from modeColor is resolved
     * to a colour here.
     */
    private void drawSegment(AMap aMap, TrackSegment segment, int polylineWidth, Resources resources) {
        if (segment.points.size() > 1) {
            int colorRes = MapHelper.modeColor(segment.mode);

            int color = resources.getColor(colorRes);

            MapHelper.addColoredPolyline(aMap, segment.points, color, polylineWidth, 1);
        }
    }

    /**
     * Same layout as drawOnAMap, but on a Google map: consecutive tracks are not joined by a
     * connecting line, and points are passed without the AMap coordinate conversion.
     */
    public void drawOnGoogleMap(GoogleMap googleMap) {
        googleMap.clear();

        if (isEmpty) {
            return;
        }

        Resources resources = MyApplication.getInstance().getResources();

        int polylineWidth = resources.getDimensionPixelSize(R.dimen.map_polyline_width);

        int trackCount = tracks.size();

        if (trackCount == 1) {
            Track track = tracks.get(0);
            if (track.start == track.end) {
                MapHelper.addGoogleMarker(googleMap, track.end, MapHelper.getEndGoogleIcon(), 1000, 0.5f, 1);

                MapHelper.moveCameraToGoogle(googleMap, track.end);
            } else {
                MapHelper.addGoogleMarker(googleMap, track.start, MapHelper.getStartGoogleIcon(), 999, 0.5f, 1);
                MapHelper.addGoogleMarker(googleMap, track.end, MapHelper.getEndGoogleIcon(), 1000, 0.5f, 1);

                MapHelper.moveCameraToGoogle(googleMap, track.end);

                int segmentCount = track.segments.size();
                for (int j = 0; j < segmentCount; j++) {
                    TrackSegment segment = track.segments.get(j);
                    drawSegment(googleMap, segment, polylineWidth, resources);
                }
            }
        } else {
            Track firstTrack = tracks.get(0);
            Track lastTrack = tracks.get(trackCount - 1);

            LatLng start = firstTrack.start;
            LatLng end = lastTrack.end;

            MapHelper.addGoogleMarker(googleMap, start, MapHelper.getStartGoogleIcon(), 999, 0.5f, 1);
            MapHelper.addGoogleMarker(googleMap, end, MapHelper.getEndGoogleIcon(), 1000, 0.5f, 1);
            MapHelper.moveCameraToGoogle(googleMap, end);

            for (int i = 0; i < trackCount; i++) {
                Track track = tracks.get(i);

                int segmentCount = track.segments.size();
                for (int j = 0; j < segmentCount; j++) {
                    TrackSegment segment = track.segments.get(j);
                    drawSegment(googleMap, segment, polylineWidth, resources);
                }

            }
        }
    }

    /**
     * Google counterpart of the AMap drawSegment, with the same two-point minimum.
     */
    private void drawSegment(GoogleMap googleMap, TrackSegment segment, int polylineWidth, Resources resources) {
        if (segment.points.size() > 1) {
            int colorRes = MapHelper.modeColor(segment.mode);

            int color = resources.getColor(colorRes);

            MapHelper.addGooglePolyline(googleMap, segment.points, color, polylineWidth, 1);
        }
    }

    /**
     * start is fixed at creation; end stays null until buildTracks closes the track.
     */
    static class Track {
        LatLng start;
        LatLng end;
        ArrayList<TrackSegment> segments = new ArrayList<>();

        public Track(LatLng start) {
            this.start = start;
        }
    }

    /**
     * mode is the raw string that modeColor maps to a colour; points keep list order.
     */
    static class TrackSegment {
        String mode;
        ArrayList<LatLng> points = new ArrayList<>();

        public TrackSegment(String mode) {
            this.mode = mode;
        }
    }
}
