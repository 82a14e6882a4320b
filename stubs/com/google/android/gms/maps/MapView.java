/*
 * Stand-in for the Google Maps SDK's MapView (needs Play services): a plain view that draws the
 * polylines and markers of its GoogleMap around the camera target in Web Mercator on a blank
 * background, with no tiles, gestures or controls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.google.android.gms.maps.MapView.camera";
    private static final int BACKGROUND = 0xFFF2EFE9;
    /** Mercator limit, where the square world map ends. */
    private static final double MAX_LATITUDE = 85.05112878;

    /** Lifecycle levels; the map is drawn from STARTED on. */
    private static final int DESTROYED = 0;
    private static final int CREATED = 1;
    private static final int STARTED = 2;
    private static final int RESUMED = 3;

    private final GoogleMap map = new GoogleMap(this);
    final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private int level = DESTROYED;
    /** The last drawn frame, dropped when the map changes or memory runs low. */
    private Bitmap frame;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        BitmapDescriptorFactory.init(context);
    }

    /**
     * The callback gets the map on the main thread once onCreate has run.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (level == DESTROYED) {
            pendingCallbacks.add(callback);
        } else {
            handler.post(() -> callback.onMapReady(map));
        }
    }

    /**
     * Restores the saved camera and hands the map to the callbacks waiting for it.
     */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
        level = CREATED;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            getMapAsync(callback);
        }
        pendingCallbacks.clear();
    }

    public void onStart() {
        level = STARTED;
        invalidate();
    }

    public void onResume() {
        level = RESUMED;
    }

    public void onPause() {
        level = STARTED;
    }

    /**
     * Changes made while stopped are drawn on start.
     */
    public void onStop() {
        level = CREATED;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(CAMERA_KEY, new double[]{map.target.latitude, map.target.longitude, map.zoom});
    }

    public void onLowMemory() {
        frame = null;
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        pendingCallbacks.clear();
        map.clear();
        frame = null;
        level = DESTROYED;
    }

    void refresh() {
        frame = null;
        if (level >= STARTED) {
            invalidate();
        }
    }

    /**
     * A new bitmap of the map at the view's size (at least one pixel).
     */
    Bitmap snapshot() {
        Bitmap shot = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        render(new Canvas(shot));
        return shot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null || frame.getWidth() != getWidth() || frame.getHeight() != getHeight()) {
            frame = snapshot();
        }
        canvas.drawBitmap(frame, 0, 0, null);
    }

    /**
     * Polylines, then markers above them, each in z-index order.
     */
    private void render(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        List<Polyline> polylines = new ArrayList<>(map.polylines);
        polylines.sort((a, b) -> Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex()));
        for (Polyline polyline : polylines) {
            PolylineOptions options = polyline.getOptions();
            Path path = new Path();
            for (LatLng point : options.getPoints()) {
                PointF p = toScreen(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(options.getColor());
            paint.setStrokeWidth(options.getWidth());
            canvas.drawPath(path, paint);
        }
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort((a, b) -> Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex()));
        for (Marker marker : markers) {
            MarkerOptions options = marker.getOptions();
            Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap();
            if (icon != null && !icon.isRecycled() && options.getPosition() != null) {
                PointF p = toScreen(options.getPosition());
                canvas.drawBitmap(icon, p.x - options.getAnchorU() * icon.getWidth(),
                        p.y - options.getAnchorV() * icon.getHeight(), null);
            }
        }
    }

    /**
     * The world is 256 dp wide at zoom 0 and doubles with each zoom level.
     */
    private PointF toScreen(LatLng point) {
        double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
        return new PointF((float) (getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(map.target.longitude)) * world),
                (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(map.target.latitude)) * world));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
