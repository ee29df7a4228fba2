/*
 * Shows one map model on a Google map, loads its style, KML and tile layers, and places its pins
 * through two cluster managers: one groups nearby pins, the other draws each pin on its own.
 * onViewCreated looks up the map model from the MAP_ID argument. onMapReady then sets up the
 * camera, layers, listeners and view model subscriptions. initializeClusters has to run after
 * onMapReady, because it uses the map and both managers that onMapReady creates. A tapped pin or a
 * chosen search result goes through handleMarkerClick, which moves the camera, marks the pin
 * selected and opens a card chosen by the pin's type. Every close path of a card calls
 * resetMapStatus to undo the selection, and both selecting and resetting post a SelectedPin event
 * on EventBus.
 */
package com.bridania.master.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.models.Pin;
import com.bridania.master.map.search.MapSearchAdapter;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.parking.ParkingDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestCardDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import app.broadcast.TextHelper;
import app.map.AddPinToClusterConsumer;
import app.map.AddPinsToClusterConsumer;
import app.map.CardDismissClickListener;
import app.map.ClearSearchClickListener;
import app.map.ClearTextClickListener;
import app.map.ClusterPinClickListener;
import app.map.ClusterPinTapListener;
import app.map.DeleteCustomPinListener;
import app.map.MapKmlConsumer;
import app.map.MapSearchClickListener;
import app.map.MapStyleConsumer;
import app.map.MarkerClickListener;
import app.map.PinEditNameClickListener;
import app.map.PinErrorLogger;
import app.map.PinLoadErrorLogger;
import app.map.PinRemovalConsumer;
import app.map.RemovePinFromClusterConsumer;
import app.map.RenamePinListener;
import app.map.SavedPinCardClickListener;
import app.map.SavedPinDialogClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base fragment that shows a map with its pins, clusters and pin dialogs.
 */
public class BaseFestMapFragment extends Fragment implements OnMapReadyCallback {

    public static final String TAG = BaseFestMapFragment.class.getSimpleName();

    /**
     * Argument keys read in onViewCreated. MAP_ID selects the map model; PIN_TYPE and PIN_ID are
     * copied into the public fields mPinType and mPinId.
     */
    public static final String MAP_ID = "map_id";
    public static final String PIN_TYPE = "pin_type";
    public static final String PIN_ID = "pin_id";

    /**
     * Null until onMapReady runs with a live context. The My Location button handler checks it
     * before use.
     */
    private GoogleMap mGoogleMap;
    /**
     * Holds the pins whose canGroup is true. Its FestClusterRenderer, attached in
     * initializeClusters, is given the map's minimum group size, and pin taps on it go to
     * ClusterPinTapListener.
     */
    private ClusterManager<Pin> mGroupingClusterManager;
    /**
     * Holds the pins whose canGroup is false. They are drawn by NoClusterRenderer, and taps go to
     * ClusterPinClickListener. Both managers draw on the same GoogleMap.
     */
    private ClusterManager<Pin> mClusterManager;
    /**
     * Both renderers are set in initializeClusters. updateSelectedStatus asks the matching
     * renderer for the marker drawn for a pin.
     */
    private FestClusterRenderer mFestClusterRenderer;
    private NoClusterRenderer mNoClusterRenderer;

    /**
     * Loaded in onViewCreated. It supplies the bounds, zoom limits, layer URLs, navigation app and
     * feature switches used throughout the fragment.
     */
    private Map mMap;
    public String mPinType;
    public long mPinId;
    /**
     * Activity-scoped view model. It supplies the marker map, the pin icons, saved-pin creation
     * and removal, and the pin add/remove subjects.
     */
    private MapViewModel mMapViewModel;
    /**
     * Image drawn over the selected pin's screen position while the real marker is hidden.
     */
    private ImageView mSelectedPinIv;
    /**
     * Marker hidden by the most recent selection. resetMapStatus makes it visible again.
     */
    private Marker mSelectedMarker;

    /**
     * Translucent strip laid over the action bar while a card is open. It stays null when the
     * activity has no support action bar; the add and remove helpers then return at once.
     */
    private FrameLayout mActionBarOverlay;
    /**
     * Dark cover shown while a pin is selected. Its top edge on screen is also measured to size
     * the action bar strip.
     */
    private View mDarkOverlay;

    /**
     * Created in onViewCreated and disposed in onDestroy. onMapReady adds the layer fetches and
     * the pin subject subscriptions to it.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Inflates map_fragment. That layout holds the overlay, selected-pin image and buttons that
     * onViewCreated looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Get a reference to map view model
        mCompositeDisposable = new CompositeDisposable();
        // The provider is scoped to the activity, so any other caller in the same activity that
        // asks for MapViewModel gets this same instance. resetData runs each time this view is
        // created.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        mMapViewModel.resetData();
        // Reference to overlay cover when selecting an item on the map
        mDarkOverlay = view.findViewById(R.id.dark_overlay);
        // Starts hidden. updateSelectedStatus shows it and resetMapStatus hides it again.
        mDarkOverlay.setVisibility(View.GONE);
        // The overlay's screen position is only known after layout. The listener therefore waits
        // for the first global layout and removes itself first, so it runs once.
        mDarkOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDarkOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] locationOfViewInWindow = new int[2];
                mDarkOverlay.getLocationOnScreen(locationOfViewInWindow);
                // try to get the actionBar
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    // The overlay's y position on screen is used as the strip height. An overlay
                    // starting at y 210 gives a strip 210 pixels tall, full width.
                    int actionBarSize = locationOfViewInWindow[1];
                    mActionBarOverlay = createActionBarOverlay(actionBarSize);
                }
            }
        });

        // ImageView used to place custom pin icon above clustering
        mSelectedPinIv = view.findViewById(R.id.selected_pin_image);
        // Starts hidden. updateSelectedState shows it over the selected pin.
        mSelectedPinIv.setVisibility(View.GONE);

        // "My Location" button, hidden on restricted maps
        ImageButton myLocationBtn = view.findViewById(R.id.my_location_btn);
        // Bundle.getLong returns 0 when a key is missing, so a fragment created without MAP_ID
        // requests map id 0.
        long mapId = getArguments().getLong(MAP_ID);
        mPinType = getArguments().getString(PIN_TYPE);
        mPinId = getArguments().getLong(PIN_ID);

        try {
            // The map model is requested from the shared model core by type and id. Any exception
            // is only printed.
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mMap.isRestricted()) {
            myLocationBtn.setVisibility(View.GONE);
        } else {
            myLocationBtn.setVisibility(View.VISIBLE);
        }

        // The checks run in order. With permission and location services both on, location is
        // enabled and the camera moves. Without permission, a runtime request is made. With
        // permission but services off, the services dialog is shown. Nothing happens before
        // onMapReady has set mGoogleMap.
        myLocationBtn.setOnClickListener(view1 -> {
            if (mGoogleMap != null) {
                if (PermissionsManager.isLocationPermissionGranted(getActivity()) && PermissionsManager.isLocationServicesEnabled(getActivity())) {
                    enableUserLocation();

                    // Zoom the map to the user's last known location
                    try {
                        Location location = mGoogleMap.getMyLocation();
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                        // Zoom 16 is the same level used when a pin or a search result is
                        // selected.
                        cameraPositionBuilder.zoom(16.0f);
                        cameraPositionBuilder.target(latLng);
                        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
                    } catch (Exception e) {
                        // No known location yet; leave the camera where it is
                    }

                } else if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
                    requestLocationPermission();
                } else if (!PermissionsManager.isLocationServicesEnabled(getActivity())) {
                    PermissionsManager.createLocationServicesDialog(getActivity()).show();
                }
            }
        });


        ImageButton searchButton = view.findViewById(R.id.search_button);
        // The search button appears and gets its listener only when the map enables search. The
        // listener is handed this fragment.
        if (mMap.isSearchEnabled()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new MapSearchClickListener(this));
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. MapEntitySelected events posted while the
        // fragment is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering comes before super.onStop, mirroring the registration that follows
        // super.onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Disposes everything added in onMapReady, including the style and KML fetches and the
        // four pin subject subscriptions. Their consumers stop receiving results after this
        // fragment is destroyed.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is tracked on every resume, labelled with the map's display name.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_map), getMap().getDisplayName());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without a context neither cluster manager can be built. Setup is skipped entirely and
        // mGoogleMap stays null.
        if (getContext() == null) {
            return;
        }
        // Both managers are created here but get their renderers only in initializeClusters.
        mGroupingClusterManager = new ClusterManager<>(getContext(), googleMap);
        mClusterManager = new ClusterManager<>(getContext(), googleMap);
        mGoogleMap = googleMap;
        // The built-in location button, map toolbar and compass are turned off. The fragment's own
        // my_location_btn replaces the location button.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);

        // calculate the southwest and northeasts to get the camera bounds
        // for the map
        if (getMap().isRestricted()) {
            LatLng sw = new LatLng(getMap().getSWLat(), getMap().getSWLon());
            LatLng ne = new LatLng(getMap().getNELat(), getMap().getNELon());
            LatLngBounds latLngBounds = new LatLngBounds(sw, ne);
            // On restricted maps the camera target is confined to the map's SW/NE box.
            // Unrestricted maps can be panned freely.
            googleMap.setLatLngBoundsForCameraTarget(latLngBounds);
        }


        // The camera starts at the midpoint of the box. With SW latitude 40.0 and NE latitude 40.2
        // the centre latitude is 40.1; longitudes are averaged the same way.
        double centerLat = (mMap.getSWLat() + mMap.getNELat()) / 2;
        double centerLong = (mMap.getSWLon() + mMap.getNELon()) / 2;

        // Center the camera on the map
        LatLng centerlatLng = new LatLng(centerLat, centerLong);
        // moveCamera jumps there without animation at the map's initial zoom, before the min and
        // max zoom limits below are applied.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerlatLng, mMap.getInitialZoom()));

        googleMap.setMinZoomPreference(mMap.getMinZoom());
        googleMap.setMaxZoomPreference(mMap.getMaxZoom());

        // When the map asks for the user's location, enableUserLocation either turns on the
        // location layer or starts the permission request.
        if (mMap.isUserLocationEnabled()) {
            enableUserLocation();
        }

        // The active app id tells the style, KML and tile requests which app's data they serve.
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();

        if (getMap().getStyleUrl() != null && !getMap().getStyleUrl().isEmpty()) {
            // The style JSON is fetched on the computation scheduler and applied on the main
            // thread, where GoogleMap calls are made. A null or empty style URL skips the request.
            mCompositeDisposable.add(mMapViewModel.fetchMapStyleJson(getContext(), getMap(), appId).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new MapStyleConsumer(googleMap), PinLoadErrorLogger.instance));
        }

        if (getMap().getKmlUrl() != null && !getMap().getKmlUrl().isEmpty()) {
            // KML is fetched the same way when a KML URL is set. Its consumer is handed both this
            // fragment and the map, and errors go to PinErrorLogger instead of PinLoadErrorLogger.
            mCompositeDisposable.add(mMapViewModel.fetchKml(getContext(), getMap(), appId).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new MapKmlConsumer(this, googleMap), PinErrorLogger.instance));
        }

        if (getMap().getAssetUrl() != null && !getMap().getAssetUrl().isEmpty()) {
            // Tiles come from FestTileProvider when an asset URL is set. A zIndex of -1 draws this
            // layer beneath tile and ground overlays left at the default zIndex of 0.
            TileOverlayOptions tileOverlay = new TileOverlayOptions();
            FestTileProvider provider = new FestTileProvider(getContext(), mMap, appId);
            tileOverlay.tileProvider(provider).zIndex(-1.0f);
            googleMap.addTileOverlay(tileOverlay);
        }


        // Set up cluster listeners
        googleMap.setOnMarkerClickListener(new MarkerClickListener(this));

        // If the active map allows users to create custom pins
        // Then set the click listener that monitors user long tap
        if (getMap().getSavedPinCategoryId() != 0) {
            // A long-press listener is set only when the map's saved-pin category id is non-zero.
            // With 0, long presses do nothing.
            mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(final LatLng latLng) {
                    showCreateSavedPinDialog(latLng);
                }
            });
        }

        // Single and list pin additions and removals from the view model each go to their own
        // consumer, which is handed this fragment. No scheduler is given, so each consumer runs on
        // the thread that emits.
        mCompositeDisposable.add(mMapViewModel.getAddPinSubject().subscribe(new AddPinToClusterConsumer(this)));
        mCompositeDisposable.add(mMapViewModel.getDeletePinSubject().subscribe(new RemovePinFromClusterConsumer(this)));
        mCompositeDisposable.add(mMapViewModel.getAddPinListSubject().subscribe(new AddPinsToClusterConsumer(this)));
        mCompositeDisposable.add(mMapViewModel.getDeletePinListSubject().subscribe(new PinRemovalConsumer(this)));

        // Each manager gets its own item click listener, one for ungrouped pins and one for
        // groupable pins.
        getClusterManager().setOnClusterItemClickListener(new ClusterPinClickListener(this));
        getGroupingClusterManager().setOnClusterItemClickListener(new ClusterPinTapListener(this));

    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MapEntitySelected(MapSearchAdapter.MapEntitySelected event) {
        // close search results if its up
        if (getActivity() != null) {
            // Pops whatever is on top of the activity's fragment back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        // Grab the entity info from the SearchResultItem
        SearchResultItem item = event.searchResultItem;
        String entityType = item.getType();
        long entityId = item.getEntityId();

        Pin entityPin;

        // Marker-map keys are the pin type code, an underscore and the entity id, so POI 12 is
        // "0_12", stage 12 is "1_12" and saved pin 12 is "2_12". Any other type skips the camera
        // move but is still tracked.
        if (entityType.equals("POI")) {
            entityPin = getMapViewModel().getMarkerMap().get("0_" + entityId);
            // Zoom 16 is passed explicitly. handleMarkerClick also uses 16 when given 0.
            handleMarkerClick(entityPin, 16.0f);

        } else if (entityType.equals("STAGE")) {
            entityPin = getMapViewModel().getMarkerMap().get("1_" + entityId);
            handleMarkerClick(entityPin, 16.0f);

        } else if (entityType.equals("SAVED_PIN")) {
            entityPin = getMapViewModel().getMarkerMap().get("2_" + entityId);
            handleMarkerClick(entityPin, 16.0f);
        }
        // The search is tracked with the map name and the result's key, whatever the result type.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        analyticsBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        analyticsBundle.putString(getString(R.string.analytics_param_key_name), item.getKey());
        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_search), analyticsBundle);
    }

    /**
     * Every marker tap is forwarded to both managers, so whichever one owns the marker handles it.
     * Returning true tells GoogleMap the click is consumed, which skips its default camera move
     * and info window.
     */
    public boolean dispatchMarkerClick(Marker marker) {
        // Dispatch the marker click to the cluster managers so the
        // renderers can handle the logic when a cluster is tapped
        // or when a pin is tapped
        mClusterManager.onMarkerClick(marker);
        mGroupingClusterManager.onMarkerClick(marker);
        return true;
    }

    /**
     * Moves to the pin, then selects it and opens its card once the animation ends. onMapReady and
     * initializeClusters must already have run, because this uses the map and both renderers.
     */
    public void handleMarkerClick(final Pin markerPin, float zoom) {
        LatLng coords = new LatLng(markerPin.getLatitude(), markerPin.getLongitude());
        CameraUpdate cameraUpdate;
        // A zoom of 0 means none was given, so 0 and 16 produce the same camera move.
        if (zoom != 0.0f) {
            //zoom in to marker
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(coords, zoom);
        } else {
            // no zoom given, use the default
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(coords, 16.0f);
        }
        // The animation lasts 400 ms. All selection work is in onFinish, so an interrupted
        // animation ends in the empty onCancel with no selection and no card.
        mGoogleMap.animateCamera(cameraUpdate, 400, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                updateSelectedStatus(markerPin);
                // SelectedPin(true) is posted after the selection views are updated and before the
                // card is built.
                EventBus.getDefault().post(new SelectedPin(true));

                // Type codes: 0 POI, 1 stage and 4 parking share the details card; 2 is a saved
                // pin; 3 is a friend. Any other type is selected but gets no card.
                switch (markerPin.getType()) {
                    case 0: {
                        showMapPinDialog(markerPin);
                        break;
                    }
                    case 1: {
                        showMapPinDialog(markerPin);
                        break;
                    }
                    case 2: {
                        showSavedPinDialog(markerPin);
                        break;
                    }
                    case 3: {
                        showFriendPinDialog(markerPin);
                        break;
                    }
                    case 4: {
                        showMapPinDialog(markerPin);
                        break;
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Attaches a renderer to each manager, both sharing the given icon cache keyed by a long id.
     * Only the grouping manager is set as the camera idle listener.
     */
    public void initializeClusters(final HashMap<Long, Bitmap> cachedIcons) {
        // These renderes are used to place the respective pins on the map
        // in the appropriate case -- they also play a part in providing
        // a sudo click listener for grouped markers
        mGoogleMap.setOnCameraIdleListener(mGroupingClusterManager);
        mFestClusterRenderer = new FestClusterRenderer(getContext(), mGoogleMap, mGroupingClusterManager, cachedIcons);
        // The renderer takes the map's minimum group size as its minimum cluster size.
        mFestClusterRenderer.setMinClusterSize(getMap().getMinGroupSize());
        mGroupingClusterManager.setRenderer(mFestClusterRenderer);
        mNoClusterRenderer = new NoClusterRenderer(getContext(), mGoogleMap, mClusterManager, cachedIcons);
        mClusterManager.setRenderer(mNoClusterRenderer);
    }

    /**
     * Friend card showing a round profile icon, the friend's name and description. A dim amount of
     * 0 leaves the map unshaded by the dialog window; the fragment's own dark overlay and action
     * bar strip do the shading.
     */
    private void showFriendPinDialog(final Pin friendPin) {
        FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_friends_dialog);
        dialog.getWindow().setDimAmount(0.0f);
        addOverlayToActionBar();
        dialog.setOnCancelListener(dialogInterface -> resetMapStatus());

        ImageView iconImageView = dialog.findViewById(R.id.friend_profile_image);
        TextView nameTextView = dialog.findViewById(R.id.friend_name);
        TextView detailsTextView = dialog.findViewById(R.id.friend_details);
        ImageButton closeBtn = dialog.findViewById(R.id.close_btn);

        // Get unmodified bitmap
        Resources res = getResources();
        // The bitmap is built by the view model from the friend's icon URL.
        Bitmap bitmap = getMapViewModel().createPinIcon(getContext(), friendPin.getIconUrl());
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        // The corner radius is half the larger side, so a square bitmap becomes a circle. A 100x80
        // bitmap gets radius 50.
        roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);

        iconImageView.setImageDrawable(roundedBitmapDrawable);
        nameTextView.setText(friendPin.getName());
        detailsTextView.setText(friendPin.getDescription());

        // The close button resets the selection itself, because Dialog.hide does not trigger the
        // cancel listener.
        closeBtn.setOnClickListener(view -> {
            resetMapStatus();
            dialog.hide();
        });
        // Opening the card is tracked as a view event of type Friend.
        Bundle friendAnalBundle = new Bundle();
        friendAnalBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        friendAnalBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        friendAnalBundle.putString(getString(R.string.analytics_param_key_type), "Friend");
        String friendAnalEvent = getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(getContext(), friendAnalEvent, friendAnalBundle);
        dialog.show();
    }


    /**
     * Details card for POI, stage and parking pins. Its buttons open the matching detail screen or
     * hand off to navigation.
     */
    public void showMapPinDialog(final Pin mapPin) {
        FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_details_dialog);
        dialog.getWindow().setDimAmount(0.0f);
        addOverlayToActionBar();
        // Cancelling the dialog resets the selection, the same as the close button.
        dialog.setOnCancelListener(dialogInterface -> resetMapStatus());

        TextView nameTextView = dialog.findViewById(R.id.title);
        RelativeLayout categoryBackground = dialog.findViewById(R.id.category_container);
        TextView categoryTV = dialog.findViewById(R.id.category);
        ImageButton closeBtn = dialog.findViewById(R.id.close_btn);
        RelativeLayout mapDetailsBtn = dialog.findViewById(R.id.map_pin_details_btn);
        RelativeLayout openNavigationBtn = dialog.findViewById(R.id.open_nav_btn);

        // The directions button is removed when the map disables directions.
        if (!getMap().isDirectionsEnabled()) {
            openNavigationBtn.setVisibility(View.GONE);
        }

        categoryTV.setText(mapPin.getMapPinCategoryName());
        // Set our name
        nameTextView.setText(mapPin.getName());
        // Change color of the category background

        String hex = mapPin.getColor();
        // The colour is normalised before Color.parseColor. Null or empty becomes "#000000",
        // "FF8800" becomes "#FF8800", and "#FF8800" is kept.
        if (hex == null || hex.isEmpty()) {
            hex = "#000000";
        } else if (!hex.startsWith("#")) {
            hex = TextHelper.concatStrings("#", hex);
        }
        // SRC_ATOP tints the category background's existing shape with the pin colour.
        categoryBackground.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_ATOP);


        closeBtn.setOnClickListener(view -> {
            resetMapStatus();
            dialog.hide();
        });

        // Open the POI, stage or parking detail screen for the pin
        mapDetailsBtn.setOnClickListener(view -> {
            // The selection is reset and the card hidden before a screen is launched. Each screen
            // gets the pin's entity id under its own extra key. Any other type closes the card
            // without opening anything.
            resetMapStatus();
            dialog.hide();
            if (mapPin.getType() == 0) {
                // Launch into new activity
                long myPoi = mapPin.getEntityId();
                Intent intent = new Intent(getActivity(), POIDetailActivity.class);
                intent.putExtra("poi_id", myPoi);
                startActivity(intent);
            } else if (mapPin.getType() == 1) {
                // Launch into new activity
                long mStage = mapPin.getEntityId();
                Intent intent = new Intent(getActivity(), StageActivity.class);
                intent.putExtra("StageId", mStage);
                startActivity(intent);
            } else if (mapPin.getType() == 4) {
                long mParking = mapPin.getEntityId();
                Intent intent = new Intent(getActivity(), ParkingDetailActivity.class);
                intent.putExtra("parking_id", mParking);
                startActivity(intent);
            }
        });

        // Track the directions request and open a navigation app
        openNavigationBtn.setOnClickListener(view -> {
            // Directions are tracked with the pin name and a type label (POI, Stage or Parking)
            // before the hand-off.
            resetMapStatus();
            dialog.hide();

            Bundle analBundle = new Bundle();
            analBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            analBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
            analBundle.putString(getString(R.string.analytics_param_key_name), mapPin.getName());
            if (mapPin.getType() == 0) {
                analBundle.putString(getString(R.string.analytics_param_key_type), "POI");
            } else if (mapPin.getType() == 1) {
                analBundle.putString(getString(R.string.analytics_param_key_type), "Stage");
            } else if (mapPin.getType() == 4) {
                analBundle.putString(getString(R.string.analytics_param_key_type), "Parking");
            }
            String analEvent = getString(R.string.analytics_event_directions);
            AnalyticsManagerVersion4.trackEvent(getContext(), analEvent, analBundle);

            directionsNavigationHelper(mapPin);
        });

        // Opening the card is tracked as a view event carrying the pin's name and type label.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        analyticsBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        analyticsBundle.putString(getString(R.string.analytics_param_key_name), mapPin.getName());
        if (mapPin.getType() == 0) {
            analyticsBundle.putString(getString(R.string.analytics_param_key_type), "POI");
        } else if (mapPin.getType() == 1) {
            analyticsBundle.putString(getString(R.string.analytics_param_key_type), "Stage");
        } else if (mapPin.getType() == 4) {
            analyticsBundle.putString(getString(R.string.analytics_param_key_type), "Parking");
        }
        String analyticsEvent = getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(getContext(), analyticsEvent, analyticsBundle);
        dialog.show();
    }

    /**
     * Card for naming a new saved pin at a long-pressed point. Unlike the pin cards, it adds no
     * dark overlay, dim setting or cancel listener.
     */
    public void showCreateSavedPinDialog(final LatLng latLng) {
        FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_edit_name_dialog);
        // The soft keyboard is requested as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        EditText editText = dialog.findViewById(R.id.edit_name_input);
        LinearLayout saveBtn = dialog.findViewById(R.id.save_btn);
        LinearLayout cancelBtn = dialog.findViewById(R.id.cancel_btn);

        final ImageButton clearText = dialog.findViewById(R.id.clear_text_btn);
        clearText.setOnClickListener(new ClearTextClickListener(editText));
        // Set it to start off hidden
        clearText.setVisibility(View.INVISIBLE);
        //  add a text change listener to the edit text so we can show/hide the clear button
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // nothing needed here
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int length) {
                // if there is text
                if (length > 0) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    // hide button
                    clearText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // nothing needed here
            }
        });

        // An empty name saves nothing and leaves the dialog open. Otherwise the view model creates
        // the pin with the active app's database, the map and the pressed coordinates.
        saveBtn.setOnClickListener(v -> {
            String locationName = editText.getText().toString();
            if (!locationName.equals("")) {
                // Save to database
                Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

                try {
                    Pin savedPin = getMapViewModel().createSavedPin(db, getMap(), locationName, latLng.latitude, latLng.longitude);
                    // canGroup decides which manager receives the new pin. cluster() is called so
                    // the pin is drawn without waiting for a camera move.
                    if (savedPin.canGroup()) {
                        getGroupingClusterManager().addItem(savedPin);
                        getGroupingClusterManager().cluster();
                    } else {
                        getClusterManager().addItem(savedPin);
                        getClusterManager().cluster();
                    }
                } catch (Exception e) {
                    // A failed save is only printed. The analytics event is still sent and the
                    // dialog still hidden.
                    e.printStackTrace();
                }
                Bundle analCreateCustomPinBundle = new Bundle();
                analCreateCustomPinBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
                analCreateCustomPinBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
                String analCreateCustomPinEvent = getString(R.string.analytics_event_addcustompin);
                AnalyticsManagerVersion4.trackEvent(getContext(), analCreateCustomPinEvent, analCreateCustomPinBundle);
                dialog.hide();
            }
        });

        // Cancel is handled by a listener that is handed only the dialog.
        cancelBtn.setOnClickListener(new CardDismissClickListener(dialog));

        dialog.show();
    }

    /**
     * Rename card for a saved pin, prefilled with its current name. The text watcher is attached
     * after setText, so prefilling does not fire it; the clear button starts with the visibility
     * set in the layout.
     */
    public void showEditNameDialog(final Pin clickedPin) {
        FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_edit_name_dialog);
        dialog.getWindow().setDimAmount(0.0f);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        addOverlayToActionBar();
        dialog.setOnCancelListener(dialogInterface -> resetMapStatus());

        EditText editText = dialog.findViewById(R.id.edit_name_input);
        LinearLayout saveBtn = dialog.findViewById(R.id.save_btn);
        LinearLayout cancelBtn = dialog.findViewById(R.id.cancel_btn);

        final ImageButton clearText = dialog.findViewById(R.id.clear_text_btn);
        // set initial text
        editText.setText(clickedPin.getName());
        // clear edit text click listener
        clearText.setOnClickListener(new ClearSearchClickListener(editText));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // nothing needed here
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int length) {
                // if there is text
                if (length > 0) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    // hide button
                    clearText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // nothing needed here
            }
        });
        // on button presses call corresponding functions
        saveBtn.setOnClickListener(new RenamePinListener(this, editText, clickedPin, dialog));
        // Save and cancel go to listeners that are handed this fragment, the dialog and the pin.
        // The save listener also gets the text field.
        cancelBtn.setOnClickListener(new SavedPinDialogClickListener(this, dialog, clickedPin));
        dialog.show();
    }

    /**
     * Card for a user-created pin with directions, rename and delete buttons. Rename and delete
     * are handled by listeners that are handed this fragment, the dialog and the pin.
     */
    public void showSavedPinDialog(final Pin savedPin) {
        FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_custom_dialog);
        dialog.getWindow().setDimAmount(0.0f);
        addOverlayToActionBar();
        dialog.setOnCancelListener(dialogInterface -> resetMapStatus());

        TextView nameTextView = dialog.findViewById(R.id.title);
        RelativeLayout categoryBackground = dialog.findViewById(R.id.category_container);
        TextView categoryTV = dialog.findViewById(R.id.category);
        ImageButton closeBtn = dialog.findViewById(R.id.close_btn);
        RelativeLayout directionsButton = dialog.findViewById(R.id.open_nav_btn);
        RelativeLayout editButton = dialog.findViewById(R.id.map_pin_edit_name_btn);
        RelativeLayout deleteButton = dialog.findViewById(R.id.trash_btn);

        // Hide directions if disabled
        if (!getMap().isDirectionsEnabled()) {
            directionsButton.setVisibility(View.GONE);
        }

        // Set our name
        nameTextView.setText(savedPin.getName());
        // Set our category
        categoryTV.setText(savedPin.getMapPinCategoryName());
        // Change color of the category background
        String hex = savedPin.getColor();
        // A null or empty colour falls back to black.
        if (hex == null || hex.isEmpty()) {
            hex = "#000000";
        } else if (!hex.startsWith("#")) {
            hex = TextHelper.concatStrings("#", hex);
        }
        categoryBackground.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_ATOP);

        //close map detail dialog
        closeBtn.setOnClickListener(view -> {
            resetMapStatus();
            dialog.hide();
        });

        // set listeners for the contol buttons
        editButton.setOnClickListener(new PinEditNameClickListener(this, dialog, savedPin));
        // Directions for a saved pin are tracked under the "Custom Pin" type without a name. They
        // then go through the same navigation helper as map pins.
        directionsButton.setOnClickListener(view -> {
            resetMapStatus();
            dialog.hide();

            //Analytics Event
            Bundle directionsBundle = new Bundle();
            directionsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            directionsBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
            directionsBundle.putString(getString(R.string.analytics_param_key_type), "Custom Pin");
            String directionEvent = getString(R.string.analytics_event_directions);
            AnalyticsManagerVersion4.trackEvent(getContext(), directionEvent, directionsBundle);

            directionsNavigationHelper(savedPin);
        });

        deleteButton.setOnClickListener(new DeleteCustomPinListener(this, dialog, savedPin));


        // Opening this card is tracked as a view event with the pin's name and the "Custom Pin"
        // type.
        Bundle customPinBundle = new Bundle();
        customPinBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        customPinBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
        customPinBundle.putString(getString(R.string.analytics_param_key_name), savedPin.getName());
        customPinBundle.putString(getString(R.string.analytics_param_key_type), "Custom Pin");
        String customPinEvent = getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(getContext(), customPinEvent, customPinBundle);
        dialog.show();
    }

    // Dialog shown when the saved pin's delete button is pressed
    public void showDeleteCustomPinDialog(final Pin deleteCustomPin) {
        // Confirmation card for removing a saved pin, showing its name and category colour like
        // the other cards.
        FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_delete_custom_pin_dialog);
        dialog.getWindow().setDimAmount(0.0f);
        addOverlayToActionBar();
        dialog.setOnCancelListener(dialogInterface -> resetMapStatus());

        // Setup the views
        TextView title = dialog.findViewById(R.id.title);
        RelativeLayout categoryContainer = dialog.findViewById(R.id.category_container);
        TextView category = dialog.findViewById(R.id.category);
        LinearLayout cancelBtn = dialog.findViewById(R.id.cancel_btn);
        LinearLayout deleteBtn = dialog.findViewById(R.id.delete_btn);
        ImageButton closeBtn = dialog.findViewById(R.id.close_btn);

        title.setText(deleteCustomPin.getName());
        category.setText(deleteCustomPin.getMapPinCategoryName());

        String hex = deleteCustomPin.getColor();
        // A null or empty colour falls back to black.
        if (hex == null || hex.isEmpty()) {
            hex = "#000000";
        } else if (!hex.startsWith("#")) {
            hex = TextHelper.concatStrings("#", hex);
        }
        categoryContainer.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_ATOP);


        // Click listener for the deletion
        deleteBtn.setOnClickListener(view -> {
            // Delete from database
            Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
            // The row is deleted from the SavedPin table by id: entity id 7 gives "SavedPinId =
            // 7". The view model's removeSavedPin is then given the same id.
            String whereClause = TextHelper.newBuilder("SavedPinId = ").append(deleteCustomPin.getEntityId()).toString();
            db.delete("SavedPin", whereClause);


            getMapViewModel().removeSavedPin(deleteCustomPin.getEntityId());


            Bundle deleteCustomPinAnalBundle = new Bundle();
            deleteCustomPinAnalBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            deleteCustomPinAnalBundle.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
            String deleteCustomPinAnalEvent = getString(R.string.analytics_event_removecustompin);
            AnalyticsManagerVersion4.trackEvent(getContext(), deleteCustomPinAnalEvent, deleteCustomPinAnalBundle);

            // resetMapStatus runs before hide, as on every close path of the cards.
            resetMapStatus();
            dialog.hide();
        });

        // click listeners for the user buttons
        cancelBtn.setOnClickListener(new SavedPinCardClickListener(this, dialog, deleteCustomPin));
        closeBtn.setOnClickListener(view -> {
            resetMapStatus();
            dialog.hide();
        });

        dialog.show();
    }

    /**************************************************************************************************************
     *                  helper functions                                                                          *
     *                                                                                                            *
     *************************************************************************************************************/

    private void updateSelectedStatus(final Pin markerPin) {
        // The dark overlay is shown at once, before the marker is found, including on the delayed
        // path below.
        mDarkOverlay.setVisibility(View.VISIBLE);
        Marker marker;

        // if the pin can be grouped, check what type of cluster it belongs to
        if (markerPin.canGroup()) {
            // A null marker from the grouping renderer means the pin is not drawn on its own,
            // which is the case for a pin inside a cluster.
            marker = mFestClusterRenderer.getMarker(markerPin);

            // if there is no marker, its possible that the the pin is in a pin cluster
            // this will deconstruct the cluster it belongs to
            if (marker == null) {
                // Clusters are computed at the current camera zoom, and only the first cluster
                // containing the pin is marked not to render.
                Set<? extends Cluster<Pin>> clusters = mGroupingClusterManager.getAlgorithm().getClusters(getGoogleMap().getCameraPosition().zoom);
                for (Cluster<Pin> cluster : clusters) {
                    Collection<Pin> items = cluster.getItems();
                    if (items.contains(markerPin)) {
                        // its in this cluster, set the cluster to be deconstructed.
                        mFestClusterRenderer.setClusterToNotRender(cluster);
                        break;
                    }
                }

                // Removing the item and re-adding the cluster is important here to ensure that
                // the clustering algorithm is up to date
                mGroupingClusterManager.removeItem(markerPin);
                mGroupingClusterManager.addItem(markerPin);
                // Re-clustering while that cluster is excluded lets the renderer draw its pins as
                // separate markers.
                mGroupingClusterManager.cluster();

                // Give the renderer time to redraw before looking up the marker again
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Now that we should have fixed the issue when the pin is in a
                        // cluster with other pins, pass it back into update selected state
                        Marker updatedMarker = mFestClusterRenderer.getMarker(markerPin);
                        // safe to stop the deconstructing the cluster now
                        mFestClusterRenderer.setClusterToNotRender(null);
                        // After 250 ms the marker is looked up again and the exclusion is cleared,
                        // so later re-clustering can group those pins again.
                        updateSelectedState(updatedMarker, markerPin);
                    }
                }, 250L);

            } else {
                // We get here when the marker is not in a cluster
                updateSelectedState(marker, markerPin);
            }
        } else {
            // We get here when pin is not groupable
            marker = mNoClusterRenderer.getMarker(markerPin);
            // Ungroupable pins are always drawn singly, so the plain renderer's marker is used
            // directly.
            updateSelectedState(marker, markerPin);
        }
    }

    /**
     * Places the selected-pin image at the marker's screen point and hides the real marker. The
     * image is taken from the view model's selected-icon map, keyed by the pin's category id.
     */
    private void updateSelectedState(Marker marker, Pin markerPin) {
        // check if there is a marker here, if not escape, there should generally be one
        if (marker == null) {
            return;
        }

        // the selected cluster manager's renderer will remove the marker on draw
        // however, we add a custom image in its place.
        // update the image that tells the map what marker is currently selected
        Bitmap pinBitmap = getMapViewModel().getSelectedPinIconMap().get(markerPin.getMapPinCategoryId());
        // The screen point is projected once here, and the image is positioned only at this
        // moment.
        Point markerPoint = getGoogleMap().getProjection().toScreenLocation(markerPin.getPosition());
        // The image is centred horizontally and its bottom edge sits on the marker point. With the
        // point at (300, 500) and a 40x60 bitmap, x becomes 280 and y becomes 440.
        mSelectedPinIv.setImageBitmap(pinBitmap);
        // center the image horizontally on the marker
        mSelectedPinIv.setX(markerPoint.x - (pinBitmap.getWidth() / 2));

        // set the image to visible after we have found the new bitmap associated
        // with the position of the selected pin
        mSelectedPinIv.setVisibility(View.VISIBLE);

        // place the bottom of the image on the marker position
        mSelectedPinIv.setY(markerPoint.y - pinBitmap.getHeight());

        // save a reference to the newly selected marker
        mSelectedMarker = marker;
        // hide the original marker behind the image
        mSelectedMarker.setVisible(false);
    }

    /**
     * Undoes a selection. It removes the action bar strip, shows the hidden marker again, hides
     * both overlays and posts SelectedPin(false). With nothing selected it only hides views and
     * posts the event.
     */
    private void resetMapStatus() {
        removeOverlayFromActionBar();
        if (mSelectedMarker != null) {
            mSelectedMarker.setVisible(true);
        }
        mDarkOverlay.setVisibility(View.GONE);
        mSelectedPinIv.setVisibility(View.GONE);
        EventBus.getDefault().post(new SelectedPin(false));

    }

    /**
     * A grant turns on the location layer directly. A refusal shows a location dialog for each
     * permission denied permanently; that dialog's callbacks do nothing here.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty results mean the request was interrupted, and they are ignored.
        if (grantResults.length > 0 && requestCode == PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS) {
            if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
                mGoogleMap.setMyLocationEnabled(true);
            } else {
                for (String permission : permissions) {
                    if (PermissionsManager.hasPermissionBeenDeniedPermanently(getContext(), permission)) {
                        PermissionsManager.OnOptionSelectedCallback callback = new PermissionsManager.OnOptionSelectedCallback() {
                            @Override
                            public void onClickAccept() {

                            }

                            @Override
                            public void onClickCancel() {

                            }
                        };
                        PermissionsManager.createLocationDialog(getContext(), callback).show();
                    }
                }
            }
            // Set that these permissions have been requested even if they have not
            // been granted or have not been denied.
            PermissionsManager.setPermissionsRequested(getContext(), permissions);
            // super is called only for results that pass the request-code check above.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Turns on the location layer when permission is held, otherwise starts the request; a grant
     * is completed in onRequestPermissionsResult. The MissingPermission lint warning is suppressed
     * because the check goes through PermissionsManager.
     */
    @SuppressLint("MissingPermission")
    private void enableUserLocation() {
        if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
            mGoogleMap.setMyLocationEnabled(true);
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // Asks only for the permissions PermissionsManager reports as requestable. The fragment's
        // request code routes the result back to onRequestPermissionsResult.
        if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
            String[] locationPermissions = PermissionsManager.getRequestableLocationPermissions(getContext());
            requestPermissions(locationPermissions, PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
        }
    }


    /**
     * Chooses the hand-off from the map's navigation app. With none set, a geo URI for the Google
     * Maps package is offered behind a confirmation dialog, or a no-app dialog appears if nothing
     * can open it. With "Waze" in any letter case, Waze opens directly or its Play Store page
     * opens. Any other value opens nothing.
     */
    private void directionsNavigationHelper(Pin mapPin) {
        // Get the lat/lng, tie it into a geo intent, and start the new App
        Double latitude = mapPin.getLatitude();
        Double longitude = mapPin.getLongitude();

        if (mMap.getNavigationApp() == null) {
            // A pin named Gate A at 51.5, -0.12 gives "geo:51.5,-0.12?q=51.5,-0.12(Gate A)", which
            // labels the destination with the pin name.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + mapPin.getName() + ")"));

            intent.setPackage("com.google.android.apps.maps");
            // resolveActivity returns null when no installed activity can handle the
            // package-restricted intent.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                showNavigationAppDialog(intent);
            } else {
                showNoAppAvailableDialog();
            }
        } else if (mMap.getNavigationApp().equalsIgnoreCase("Waze")) {
            // if the map has waze setup, we want to open waze or the link to get waze
            if (Utils.isAppInstalled(getContext(), getString(R.string.waze_package_name))) {
                // The Waze link carries the coordinates plus navigate=yes, and setPackage sends it
                // straight to the Waze app.
                String url = "https://www.waze.com/ul?ll=" + latitude + "," + longitude + "&navigate=yes";
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(url));
                i.setPackage("com.waze");
                startActivity(i);
            } else { // Waze is not installed. Open it in Google Play:
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                startActivity(intent);
            }
        }
    }

    /**
     * Asks before leaving the app. Open starts the prepared intent; Cancel just closes the dialog.
     */
    private void showNavigationAppDialog(final Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.open_navigation_app).setCancelable(true).setPositiveButton(R.string.general_open,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showNoAppAvailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.no_navigation_app_available).setCancelable(true).setPositiveButton(R.string.general_ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adds the strip to the window's root view only when it exists and is not already attached, so
     * repeated card openings do not add it twice.
     */
    private void addOverlayToActionBar() {
        if (mActionBarOverlay == null) {
            return;
        }

        if (mActionBarOverlay.getParent() == null) {
            ViewGroup rootGroup = (ViewGroup) ((getActivity())).getWindow().getDecorView().getRootView();
            rootGroup.addView(mActionBarOverlay);
        }
    }

    /**
     * Removes the strip only while it is attached, so a reset with no card open does nothing here.
     */
    private void removeOverlayFromActionBar() {
        if (mActionBarOverlay == null) {
            return;
        }
        if (mActionBarOverlay.getParent() != null) {
            ViewGroup rootGroup = (ViewGroup) ((getActivity())).getWindow().getDecorView().getRootView();
            rootGroup.removeView(mActionBarOverlay);
        }
    }

    /**************************************************************************************************************
     *                  accessors                                                                                 *
     *                                                                                                            *
     *************************************************************************************************************/
    public Map getMap() {
        return mMap;
    }

    public ClusterManager<Pin> getClusterManager() {
        return mClusterManager;
    }

    public ClusterManager<Pin> getGroupingClusterManager() {
        return mGroupingClusterManager;
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    public MapViewModel getMapViewModel() {
        return mMapViewModel;
    }

    /**
     * Builds a full-width strip of the given height with a translucent black background parsed
     * from an ARGB hex string. It is not attached here.
     */
    public FrameLayout createActionBarOverlay(int sizeOfActionBar) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeOfActionBar);
        FrameLayout darkActionBar = new FrameLayout(getContext());
        darkActionBar.setLayoutParams(layoutParams);
        darkActionBar.setBackgroundColor(Color.parseColor("#88000000"));
        return darkActionBar;
    }

    /***************************************************
     *                      Events                      *
     ***************************************************/

    /**
     * Every time map pin is selected and marked it will send SelectedPin event
     */
    public static class SelectedPin {
        /**
         * True when posted after a pin is selected in handleMarkerClick, false when posted from
         * resetMapStatus.
         */
        private boolean mIsSelected;

        public SelectedPin(boolean isSelected) {
            mIsSelected = isSelected;
        }

        public boolean isSelected() {
            return mIsSelected;
        }
    }
}
