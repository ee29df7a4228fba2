/*
 * Stand-in for the Google Maps renderer (not Google's code). Under Robolectric there is no Google
 * Play services app, so the served play-services-maps SDK never delivers a map. This class hands
 * the app a real com.google.android.gms.maps.GoogleMap whose delegate is kept here in plain Java:
 * markers, tile overlays, shapes, style, listeners and the camera are recorded, camera updates
 * are applied at once, and a Web Mercator projection maps LatLng to the view's pixels. Nothing is
 * drawn. The SDK's hidden delegate interfaces (play-services-maps 17.0.0) are served through
 * java.lang.reflect.Proxy, so only the calls the app and android-maps-utils make need meaning.
 * Tests act on the map with tapMarker, longClick and clickMap.
 */
package standin.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class StandInMap {

    /** A camera update: turns the current camera into the new one. */
    interface CameraMove {
        CameraPosition apply(StandInMap map, CameraPosition current);
    }

    private static final Map<GoogleMap, StandInMap> MAPS = new WeakHashMap<>();
    private static boolean sFactoriesReady;

    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private final GoogleMap mGoogleMap;
    private final Map<String, Object> mListeners = new HashMap<>();
    private final List<StandInMarker> mMarkers = new ArrayList<>();
    private final List<Object> mTileOverlays = new ArrayList<>();
    private final List<Object> mShapes = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private float mMinZoom = 2f;
    private float mMaxZoom = 21f;
    private LatLngBounds mTargetBounds;
    private Object mStyle;
    private boolean mMyLocationEnabled;
    private int mNextId;

    private StandInMap(Context context, int width, int height) {
        mContext = context.getApplicationContext();
        mWidth = width > 0 ? width : 1080;
        mHeight = height > 0 ? height : 1920;
        mGoogleMap = new GoogleMap(proxy(IGoogleMapDelegate.class, new MapDelegate()));
    }

    /** A new map of the given size in pixels (a default phone size when not laid out yet). */
    public static synchronized GoogleMap create(Context context, int width, int height) {
        if (!sFactoriesReady) {
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, new CameraFactory()));
            BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zze.class, new DescriptorFactory(context.getApplicationContext())));
            sFactoriesReady = true;
        }
        StandInMap map = new StandInMap(context, width, height);
        MAPS.put(map.mGoogleMap, map);
        return map.mGoogleMap;
    }

    /** The stand-in behind a map made by create. */
    public static synchronized StandInMap of(GoogleMap googleMap) {
        return MAPS.get(googleMap);
    }

    public synchronized List<StandInMarker> getMarkers() {
        List<StandInMarker> shown = new ArrayList<>();
        for (StandInMarker marker : mMarkers) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public synchronized List<StandInMarker> getAllMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Object> getTileOverlays() {
        return mTileOverlays;
    }

    /** Polylines, polygons, circles and ground overlays, as their options. */
    public List<Object> getShapes() {
        return mShapes;
    }

    public Object getStyle() {
        return mStyle;
    }

    public CameraPosition getCamera() {
        return mCamera;
    }

    public float getMinZoom() {
        return mMinZoom;
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    public LatLngBounds getTargetBounds() {
        return mTargetBounds;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** A tap on the marker, as the map's marker click listener gets it. */
    public boolean tapMarker(StandInMarker marker) {
        Object handled = callListener("setOnMarkerClickListener", marker.mDelegate);
        return Boolean.TRUE.equals(handled);
    }

    public void longClick(LatLng latLng) {
        callListener("setOnMapLongClickListener", latLng);
    }

    public void clickMap(LatLng latLng) {
        callListener("setOnMapClickListener", latLng);
    }

    /** The pixel of the view where the point is drawn. */
    public Point toScreen(LatLng latLng) {
        // Tilt and bearing are ignored here, unlike the SDK's projection, which rotates and tilts
        // the view.
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double[] p = mercator(latLng);
        double[] c = mercator(mCamera.target);
        return new Point((int) Math.round((p[0] - c[0]) * scale + mWidth / 2.0), (int) Math.round((p[1] - c[1]) * scale + mHeight / 2.0));
    }

    public LatLng fromScreen(Point point) {
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double[] c = mercator(mCamera.target);
        double x = c[0] + (point.x - mWidth / 2.0) / scale;
        double y = c[1] + (point.y - mHeight / 2.0) / scale;
        double lng = x * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    private static double[] mercator(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{latLng.longitude / 360 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private void moveCamera(IObjectWrapper update) {
        CameraMove move = ObjectWrapper.unwrap(update);
        CameraPosition next = move.apply(this, mCamera);
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, next.zoom));
        LatLng target = next.target;
        if (mTargetBounds != null) {
            target = new LatLng(Math.max(mTargetBounds.southwest.latitude, Math.min(mTargetBounds.northeast.latitude, target.latitude)),
                    Math.max(mTargetBounds.southwest.longitude, Math.min(mTargetBounds.northeast.longitude, target.longitude)));
        }
        mCamera = new CameraPosition(target, zoom, next.tilt, next.bearing);
        callListener("setOnCameraMoveListener");
        // The camera stops at once; idle is reported from the main looper, as the SDK does
        new Handler(Looper.getMainLooper()).post(() -> callListener("setOnCameraIdleListener"));
    }

    private Object callListener(String setter, Object... args) {
        Object listener = mListeners.get(setter);
        if (listener == null) {
            return null;
        }
        return callSole(listener, args);
    }

    /** Calls the one method (besides asBinder) of an SDK callback interface. */
    private static Object callSole(Object callback, Object... args) {
        for (Class<?> owner = callback.getClass(); owner != null; owner = owner.getSuperclass()) {
            for (Class<?> type : owner.getInterfaces()) {
                for (Method method : type.getMethods()) {
                    if (!method.getName().equals("asBinder") && method.getParameterTypes().length == args.length) {
                        try {
                            method.setAccessible(true);
                            return method.invoke(callback, args);
                        } catch (Exception e) {
                            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                        }
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** The value a method gives when nothing was recorded: false, zero or null. */
    private static Object empty(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

    /**
     * Any other SDK object (ui settings, overlays, shapes): setters are recorded, getters give
     * back what was set, and every other call does nothing.
     */
    private static class Recorder implements InvocationHandler {
        final Map<String, Object> values = new HashMap<>();

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            String name = method.getName();
            int count = args == null ? 0 : args.length;
            switch (name) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return "StandIn" + method.getDeclaringClass().getSimpleName() + values;
                default:
            }
            if (count == 1 && name.startsWith("set")) {
                values.put(name.substring(3), args[0]);
                return empty(method.getReturnType());
            }
            if (count == 0 && (name.startsWith("get") || name.startsWith("is"))) {
                Object value = values.get(name.substring(name.startsWith("is") ? 2 : 3));
                return value != null ? value : empty(method.getReturnType());
            }
            // The SDK's equalsRemote and hashCodeRemote
            if (count == 1 && method.getReturnType() == boolean.class && method.getParameterTypes()[0].isInstance(self)) {
                return self == args[0];
            }
            if (count == 0 && method.getReturnType() == int.class) {
                return System.identityHashCode(self);
            }
            return empty(method.getReturnType());
        }
    }

    /** A marker on the stand-in map. */
    public final class StandInMarker extends Recorder {
        final Object mDelegate;
        private final String mId;
        private Bitmap mIcon;
        private Object mTag;
        private boolean mRemoved;

        StandInMarker(MarkerOptions options) {
            mId = "m" + (mNextId++);
            values.put("Position", options.getPosition());
            values.put("Title", options.getTitle());
            values.put("Snippet", options.getSnippet());
            values.put("Visible", options.isVisible());
            values.put("Alpha", options.getAlpha());
            values.put("ZIndex", options.getZIndex());
            values.put("Rotation", options.getRotation());
            values.put("Flat", options.isFlat());
            values.put("Draggable", options.isDraggable());
            mIcon = bitmapOf(options.getIcon());
            mDelegate = proxy(com.google.android.gms.internal.maps.zzt.class, this);
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            switch (method.getName()) {
                case "getId":
                    return mId;
                case "remove":
                    synchronized (StandInMap.this) {
                        mRemoved = true;
                        mMarkers.remove(this);
                    }
                    return null;
                case "zzg":   // setIcon
                    mIcon = bitmapOf(new BitmapDescriptor((IObjectWrapper) args[0]));
                    return null;
                case "zze":   // setTag
                    mTag = args[0];
                    return null;
                case "zzk":   // getTag
                    return mTag;
                default:
                    return super.invoke(self, method, args);
            }
        }

        public LatLng getPosition() {
            return (LatLng) values.get("Position");
        }

        public String getTitle() {
            return (String) values.get("Title");
        }

        public boolean isVisible() {
            return !mRemoved && Boolean.TRUE.equals(values.get("Visible"));
        }

        public Bitmap getIcon() {
            return mIcon;
        }

        public StandInMap getMap() {
            return StandInMap.this;
        }
    }

    private static Bitmap bitmapOf(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        Object icon = ObjectWrapper.unwrap(descriptor.zzb());
        return icon instanceof Bitmap ? (Bitmap) icon : null;
    }

    private final class MapDelegate extends Recorder {
        private final Object mUiSettings = proxy(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, new Recorder());
        private final Object mProjection = proxy(com.google.android.gms.maps.internal.IProjectionDelegate.class, new Projection());

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            String name = method.getName();
            if (name.startsWith("setOn") && name.endsWith("Listener")) {
                mListeners.put(name, args[0]);
                return null;
            }
            switch (name) {
                case "getCameraPosition":
                    return mCamera;
                case "getMinZoomLevel":
                    return mMinZoom;
                case "getMaxZoomLevel":
                    return mMaxZoom;
                case "setMinZoomPreference":
                    mMinZoom = (Float) args[0];
                    return null;
                case "setMaxZoomPreference":
                    mMaxZoom = (Float) args[0];
                    return null;
                case "resetMinMaxZoomPreference":
                    mMinZoom = 2f;
                    mMaxZoom = 21f;
                    return null;
                case "setLatLngBoundsForCameraTarget":
                    mTargetBounds = (LatLngBounds) args[0];
                    return null;
                case "moveCamera":
                // The SDK's animateCamera moves the camera over a duration and reports camera
                // moves along the way; here it jumps at once, exactly like moveCamera.
                case "animateCamera":
                    moveCamera((IObjectWrapper) args[0]);
                    return null;
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback": {
                    moveCamera((IObjectWrapper) args[0]);
                    Object callback = args[args.length - 1];
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                ((com.google.android.gms.maps.internal.zzc) callback).onFinish();
                            } catch (android.os.RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                    return null;
                }
                case "addMarker": {
                    StandInMarker marker = new StandInMarker((MarkerOptions) args[0]);
                    synchronized (StandInMap.this) {
                        mMarkers.add(marker);
                    }
                    return marker.mDelegate;
                }
                case "addTileOverlay":
                    mTileOverlays.add(args[0]);
                    return proxy(method.getReturnType(), new Recorder());
                case "addPolyline":
                case "addPolygon":
                case "addCircle":
                case "addGroundOverlay":
                    mShapes.add(args[0]);
                    return proxy(method.getReturnType(), new Recorder());
                case "clear":
                    synchronized (StandInMap.this) {
                        mMarkers.clear();
                    }
                    mTileOverlays.clear();
                    mShapes.clear();
                    return null;
                case "setMapStyle":
                    mStyle = args[0];
                    // The SDK returns false when the style cannot be parsed; this always returns
                    // true without reading the style.
                    return true;
                case "setMyLocationEnabled":
                    mMyLocationEnabled = (Boolean) args[0];
                    return null;
                case "isMyLocationEnabled":
                    return mMyLocationEnabled;
                case "getUiSettings":
                    return mUiSettings;
                case "getProjection":
                    return mProjection;
                default:
                    return super.invoke(self, method, args);
            }
        }
    }

    private final class Projection extends Recorder {
        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            switch (method.getName()) {
                case "toScreenLocation":
                    return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                case "fromScreenLocation":
                    return fromScreen(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                case "getVisibleRegion": {
                    LatLng nearLeft = fromScreen(new Point(0, mHeight));
                    LatLng nearRight = fromScreen(new Point(mWidth, mHeight));
                    LatLng farLeft = fromScreen(new Point(0, 0));
                    LatLng farRight = fromScreen(new Point(mWidth, 0));
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                }
                default:
                    return super.invoke(self, method, args);
            }
        }
    }

    /** CameraUpdateFactory's delegate: each update is kept as the move it makes. */
    private static final class CameraFactory extends Recorder {
        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            CameraMove move;
            switch (method.getName()) {
                case "zoomIn":
                    move = (map, c) -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
                    break;
                case "zoomOut":
                    move = (map, c) -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
                    break;
                case "zoomTo":
                    move = (map, c) -> new CameraPosition(c.target, (Float) args[0], c.tilt, c.bearing);
                    break;
                case "zoomBy":
                case "zoomByWithFocus":
                    // For zoomByWithFocus the SDK keeps the focus pixel fixed on screen; the focus
                    // arguments are ignored here, so the zoom is always about the centre.
                    move = (map, c) -> new CameraPosition(c.target, c.zoom + (Float) args[0], c.tilt, c.bearing);
                    break;
                case "scrollBy":
                    move = (map, c) -> new CameraPosition(map.fromScreen(new Point(Math.round(map.mWidth / 2f + (Float) args[0]),
                            Math.round(map.mHeight / 2f + (Float) args[1]))), c.zoom, c.tilt, c.bearing);
                    break;
                case "newCameraPosition":
                    move = (map, c) -> (CameraPosition) args[0];
                    break;
                case "newLatLng":
                    move = (map, c) -> new CameraPosition((LatLng) args[0], c.zoom, c.tilt, c.bearing);
                    break;
                case "newLatLngZoom":
                    move = (map, c) -> new CameraPosition((LatLng) args[0], (Float) args[1], c.tilt, c.bearing);
                    break;
                case "newLatLngBounds":
                case "newLatLngBoundsWithSize":
                    // The padding of newLatLngBounds and the width and height of
                    // newLatLngBoundsWithSize are ignored here, while the SDK fits the bounds
                    // inside them.
                    move = (map, c) -> fit(map, (LatLngBounds) args[0]);
                    break;
                default:
                    return super.invoke(self, method, args);
            }
            return ObjectWrapper.wrap(move);
        }

        /** The centre of the bounds, at the largest zoom that shows them whole. */
        private static CameraPosition fit(StandInMap map, LatLngBounds bounds) {
            double[] sw = mercator(bounds.southwest);
            double[] ne = mercator(bounds.northeast);
            double width = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
            double height = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
            double zoom = Math.log(Math.min(map.mWidth / (256 * width), map.mHeight / (256 * height))) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), (float) zoom, 0f, 0f);
        }
    }

    /** BitmapDescriptorFactory's delegate: a descriptor holds its bitmap. */
    private static final class DescriptorFactory extends Recorder {
        private final Context mContext;

        DescriptorFactory(Context context) {
            mContext = context;
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            if (method.getReturnType() != IObjectWrapper.class) {
                return super.invoke(self, method, args);
            }
            Object arg = args == null || args.length == 0 ? null : args[0];
            if (arg instanceof Bitmap) {
                return ObjectWrapper.wrap(arg);
            }
            if (arg instanceof Integer) {
                return ObjectWrapper.wrap(BitmapFactory.decodeResource(mContext.getResources(), (Integer) arg));
            }
            // Default marker, hue marker, asset, file or path: an unloaded icon
            return ObjectWrapper.wrap(String.valueOf(arg));
        }
    }
}
