/*
 * Static helpers that put a day's route on either an AMap or a Google map and capture the result
 * as an image. AMap calls first convert each GPS point through one shared converter that is built
 * on first use, while the Google calls copy latitude and longitude unchanged. Start and end marker
 * icons are cached in static fields and handed out by getters, and every camera helper zooms to
 * level 16. The screenshot methods grab the whole screen at once and return an Observable that, on
 * subscription, asks the map for its own snapshot and pastes the map's rows over that capture.
 */
package com.selravan.sports.ui.main.daily;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.selravan.sports.R;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.ScreenUtils;
import com.google.android.gms.maps.GoogleMap;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class MapHelper {

    /**
     * Built on the first toAmapCoord call and reused afterwards; its source type is set once, at
     * creation.
     */
    private static CoordinateConverter converter;

    private static BitmapDescriptor startIcon;
    private static BitmapDescriptor endIcon;

    /**
     * Converts a GPS reading into AMap's coordinates; the source type stays GPS, so each call only
     * swaps in the point passed to coord before convert.
     */
    public static LatLng toAmapCoord(LatLng gps) {
        if (converter == null) {
            converter = new CoordinateConverter(MyApplication.getInstance());
            converter.from(CoordinateConverter.CoordType.GPS);
        }

        return converter.coord(gps).convert();
    }

    /**
     * The full-screen capture happens here, at call time, while the map snapshot is requested only
     * when the Observable is subscribed; top and bottom are screen pixel rows, and top must be
     * below bottom for the band to have any height.
     */
    public static Observable<Bitmap> screenshotAmap(final Activity activity, final MapView mapView, final int top, final int bottom) {
        final Bitmap screen = ScreenUtils.captureScreen(activity);
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap amapShot) {
                        // The result has the size and config of the screen capture, and the same
                        // rectangle is used as source and destination. For a 1080-wide screen with
                        // top 200 and bottom 900, a 1080 by 700 band is read from rows 200 to 900
                        // of the map shot and written to the same rows, while everything above and
                        // below comes from the screen capture.
                        int width = screen.getWidth();
                        int height = screen.getHeight();
                        Bitmap dstBmp = Bitmap.createBitmap(width, height, screen.getConfig());
                        Canvas canvas = new Canvas(dstBmp);
                        canvas.drawBitmap(screen, 0, 0, null);
                        canvas.drawBitmap(amapShot, new Rect(0, top, width, bottom), new Rect(0, top, width, bottom), null);
                        // Emits exactly one bitmap and then completes.
                        subscriber.onNext(dstBmp);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {

                    }
                });

            }
        });
    }

    /**
     * Same compositing as screenshotAmap, driven by the Google map's snapshot callback instead.
     */
    public static Observable<Bitmap> screenshotGoogle(final Activity activity, final GoogleMap googleMap, final int top, final int bottom) {
        final Bitmap screen = ScreenUtils.captureScreen(activity);
        // Without a map there is nothing to overlay, so the plain screen capture is emitted at
        // once.
        if(googleMap==null) {

            return Observable.just(screen);
        }
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap googleShot) {
                        int width = screen.getWidth();
                        int height = screen.getHeight();
                        Bitmap dstBmp = Bitmap.createBitmap(width, height, screen.getConfig());
                        Canvas canvas = new Canvas(dstBmp);
                        canvas.drawBitmap(screen, 0, 0, null);
                        canvas.drawBitmap(googleShot, new Rect(0, top, width, bottom), new Rect(0, top, width, bottom), null);
                        subscriber.onNext(dstBmp);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Turns off tilt gestures and the zoom buttons, shows the scale bar, then centres on the saved
     * last location if there is one.
     */
    public static void setupMap(AMap aMap) {
        UiSettings settings = aMap.getUiSettings();
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setScaleControlsEnabled(true);
        moveToLastLocation(aMap);
    }

    /**
     * position is a GPS point and is converted before the marker is placed; an anchor of (0.5, 1),
     * as RouteSummary passes, puts the icon's bottom centre on the point.
     */
    public static Marker addMarker(AMap aMap, LatLng position, BitmapDescriptor bitmapDescriptor,
                                   int zIndex, float anchorU, float anchorV) {
        return aMap.addMarker(new MarkerOptions().position(toAmapCoord(position))
                .zIndex(zIndex)
                .anchor(anchorU, anchorV)
                .icon(bitmapDescriptor));
    }

    /**
     * Converts every point into a new list, so the caller's path is not modified, then draws it
     * with a repeating texture instead of a colour.
     */
    public static Polyline addTexturedPolyline(AMap aMap, List<LatLng> path, BitmapDescriptor texture,
                                               int width, int zIndex) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (LatLng point : path) {
            points.add(toAmapCoord(point));
        }

        return aMap.addPolyline(new PolylineOptions().addAll(points)
                .setCustomTexture(texture)
                .width(width)
                .zIndex(zIndex));
    }

    /**
     * Same as addTexturedPolyline but filled with a colour value, which must already be resolved
     * from a resource id rather than being the id returned by modeColor.
     */
    public static Polyline addColoredPolyline(AMap aMap, List<LatLng> path, int color,
                                              int width, int zIndex) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (LatLng point : path) {
            points.add(toAmapCoord(point));
        }

        return aMap.addPolyline(new PolylineOptions().addAll(points)
                .color(color)
                .width(width)
                .zIndex(zIndex));
    }

    /**
     * Returns a colour resource id, not a colour, so callers resolve it through Resources. Mode
     * "1" maps to walk, "2" to run, "3" to ride, and "7" or "8" to climb; null or any other string
     * falls back to the walk colour.
     */
    public static int modeColor(String mode) {
        int color = R.color.mode_walk;
        if (mode != null) {
            switch (mode) {
                case "1": {
                    color = R.color.mode_walk;
                }
                break;

                case "2": {
                    color = R.color.mode_run;
                }
                break;

                case "7":
                case "8": {
                    color = R.color.mode_climb;
                }
                break;

                case "3": {
                    color = R.color.mode_ride;
                }
                break;

                default: {
                    color = R.color.mode_walk;
                }
            }
        }

        return color;
    }

    /**
     * The cached descriptor is rebuilt when it is missing, has no bitmap, or its bitmap has been
     * recycled, so this getter does not return one whose bitmap is recycled.
     */
    public static BitmapDescriptor getEndIcon() {
        if (endIcon == null || endIcon.getBitmap() == null || endIcon.getBitmap().isRecycled()) {
            endIcon = BitmapDescriptorFactory.fromResource(R.drawable.maker_end);
        }

        return endIcon;
    }

    /**
     * Same reuse rule as getEndIcon, applied to the start marker.
     */
    public static BitmapDescriptor getStartIcon() {
        if (startIcon == null || startIcon.getBitmap() == null || startIcon.getBitmap().isRecycled()) {
            startIcon = BitmapDescriptorFactory.fromResource(R.drawable.maker_start);
        }

        return startIcon;
    }

    /**
     * The saved location is a "latitude,longitude" string; its first two comma-separated parts are
     * parsed as doubles and used without the GPS conversion that moveCameraTo applies. A value
     * with no comma throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    public static void moveToLastLocation(AMap aMap) {
        if (new AppConfig().getLastLocation() != null) {
            String[] latlng = new AppConfig().getLastLocation().split(",");
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])), 16);
            aMap.moveCamera(update);
        }
    }

    /**
     * latlng is a GPS point; it is converted before the camera jumps to it without animation.
     */
    public static void moveCameraTo(AMap aMap, LatLng latlng) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(toAmapCoord(latlng), 16);
        aMap.moveCamera(update);
    }

    /**
     * Google counterpart of moveToLastLocation, with the same string format and the same
     * exceptions on a malformed value.
     */
    public static void moveToLastLocationGoogle(GoogleMap googleMap) {
        if (new AppConfig().getLastLocation() != null) {
            String[] latlng = new AppConfig().getLastLocation().split(",");
            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])), 16);
            googleMap.moveCamera(cameraUpdate);
        }
    }


    /**
     * Copies latitude and longitude into Google's LatLng type with no coordinate conversion.
     */
    public static com.google.android.gms.maps.model.LatLng toGoogleLatLng(LatLng latLng) {
        return new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }

    public static void moveCameraToGoogle(GoogleMap googleMap, LatLng latLng) {
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(toGoogleLatLng(latLng), 16);
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Copies each point into Google's LatLng type and draws a single-colour line whose width is in
     * pixels.
     */
    public static com.google.android.gms.maps.model.Polyline addGooglePolyline(GoogleMap googleMap,
                                                                               ArrayList<LatLng> list, int color, int width, int zIndex) {
        ArrayList<com.google.android.gms.maps.model.LatLng> googleList = new ArrayList<>();
        for (LatLng latLng : list) {
            googleList.add(toGoogleLatLng(latLng));
        }
        return googleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                .addAll(googleList).color(color).width(width).zIndex(zIndex));
    }

    /**
     * Builds the Google position inline, the same way toGoogleLatLng does; anchor and zIndex work
     * as in addMarker.
     */
    public static com.google.android.gms.maps.model.Marker addGoogleMarker(GoogleMap googleMap, LatLng marker,
                                                                           com.google.android.gms.maps.model.BitmapDescriptor icon,
                                                                           int zIndex, float anchorU, float anchorV) {
        com.google.android.gms.maps.model.LatLng googleMarker = new com.google.android.gms.maps.model.LatLng(marker.latitude, marker.longitude);
        return googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(googleMarker).zIndex(zIndex)
                .anchor(anchorU, anchorV).icon(icon));
    }

    /**
     * Created on first request and kept; unlike the AMap icons, it is not checked for a recycled
     * bitmap.
     */
    private static com.google.android.gms.maps.model.BitmapDescriptor endGoogleIcon;

    public static com.google.android.gms.maps.model.BitmapDescriptor getEndGoogleIcon() {
        if (endGoogleIcon == null) {
            endGoogleIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.maker_end);
        }
        return endGoogleIcon;
    }

    private static com.google.android.gms.maps.model.BitmapDescriptor startGoogleIcon;

    /**
     * Same lazy creation as getEndGoogleIcon, applied to the start marker.
     */
    public static com.google.android.gms.maps.model.BitmapDescriptor getStartGoogleIcon() {
        if (startGoogleIcon == null) {
            startGoogleIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.maker_start);
        }
        return startGoogleIcon;
    }

}
