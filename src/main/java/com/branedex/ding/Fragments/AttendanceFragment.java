/*
 * Lets an employee record an entry or exit by completing one of two slide controls, in beacon mode
 * or in location mode. Location mode needs permission, an enabled GPS provider and a map fix
 * stored in lastLocation. A completed slide goes through handleAction, which compares it with
 * lastAction from the server's live data and may ask for confirmation. sendAttendance then
 * serializes an EmployeeAtendanceModel, prefixes it with the mode and hands it to the host
 * activity's send-progress screen. onResume refreshes stale user info and requests live data,
 * whose callback fills the clock, date, weather and last action and starts a minute clock that
 * onPause interrupts.
 */
package com.branedex.ding.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.SwitchMultiButton;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.Library.slidetounlock.SlideLayout;
import com.branedex.ding.Library.slidetounlock.SlideListener;
import com.branedex.ding.Library.slidetounlock.renderer.DefaultRenderer;
import com.branedex.ding.Library.slidetounlock.slider.DefaultSlider;
import com.branedex.ding.Library.slidetounlock.slider.SlideDirection;
import com.branedex.ding.Model.AttendanceLiveModel;
import com.branedex.ding.Model.EmployeeAtendanceModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import tour.guide.showcase.ShowcaseInflateListener;
import tour.guide.showcase.ShowcaseShape;
import tour.guide.showcase.ShowcaseView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Most fields are views found once in onCreateView and reused by callbacks. The rest is state
 * shared between the slide handlers, the map listener, the dialogs and the network callbacks. The
 * clock thread is the one piece of work off the UI thread, and it posts its view changes back
 * through runOnUiThread.
 */
public class AttendanceFragment extends Fragment {
    private Context context;
    private LoadingDialog loader;
    private SwitchMultiButton typeSwitch;
    private TextView timeText;
    private TextView dateText;
    private TextView tempText;
    private TextView cityText;
    private TextView lastActionText;
    private ImageView weatherIcon;
    private ImageView weatherIconSecond;
    private Thread pollThread;
    private Thread clockThread;
    /**
     * Server time of day, set in bindLiveData and advanced by 60 seconds on each clock tick. While
     * it is null, for example before the first successful fetch, ticks change nothing.
     */
    private Calendar calendar;
    private ShimmerTextView enterText;
    private ShimmerTextView exitText;
    private Shimmer enterShimmer;
    private Shimmer exitShimmer;
    private SlideLayout exitSlider;
    private AppCompatButton moreOptionButton;
    private ImageView exitAnimView;
    private ImageView enterAnimView;
    /**
     * Last parsed live response, replaced on every successful bind.
     */
    private AttendanceLiveModel attendanceLive;
    private Activity activity;
    private View rootView;
    private SlideLayout enterSlider;
    /**
     * Type sent with every record. It starts as normal and changes only when OK is pressed in the
     * type dialog. An empty value makes both sliders refuse the action with a toast.
     */
    private String attendanceType = "normal";
    // TOUR
    private RelativeLayout infoLayout;
    private ShowcaseView infoTourView;
    private ShowcaseView enterTourView;
    private ShowcaseView exitTourView;
    private ShowcaseView typeTourView;
    private ImageView refreshIcon;
    private String note = "";
    /**
     * Latest fix delivered by the map's location listener. It stays null until the first fix, and
     * location-mode sends are refused while it is null.
     */
    private Location lastLocation;
    /**
     * Held in a field so the settings and cancel handlers can dismiss the dialog that opened them.
     */
    private Dialog gpsDialog;
    /**
     * Choice made in the type dialog but not yet applied; OK copies it into attendanceType.
     */
    private String selectedType = "normal";
    /**
     * Holds in or out once live data reports a last action, and null before that. handleAction
     * reads it to decide whether to send at once or ask first.
     */
    private String lastAction;
    /**
     * Set before the onResume fetch and cleared when its callback runs, so repeated resumes do not
     * start a second request while one is outstanding.
     */
    private boolean requestPending = false;
    // 1: location attendance, 2: beacon attendance
    private int mode = 2;

    /**
     * Creates the fragment with no arguments; all of its state is built in onCreateView.
     */
    public static final com.branedex.ding.Fragments.AttendanceFragment newInstance() {
        return new com.branedex.ding.Fragments.AttendanceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is captured for later casts and runOnUiThread. The context is the
        // application context from DingApplication and serves toasts, string lookups and the
        // location service.
        rootView = inflater.inflate(R.layout.employe_insert_state, container, false);
        activity = getActivity();
        context = DingApplication.getInstance().getAppContext();
        // The refresh icon starts hidden. Only the error branch of the live-data callback shows
        // it.
        refreshIcon = (ImageView) rootView.findViewById(R.id.refresh_icon);
        refreshIcon.setVisibility(View.GONE);
        moreOptionButton = (AppCompatButton) rootView.findViewById(R.id.more_option_btn);

        // Simple mode hides the type button. onResume hides it again, and bindLiveData makes the
        // final choice from has_shift.
        if (AppHelper.isSimpleMode()) {
            moreOptionButton.setVisibility(View.GONE);
        } else {
            moreOptionButton.setVisibility(View.VISIBLE);
        }

        loader = new LoadingDialog();
        Log.d("ContextStatus", "EmloyeeManageInsert");
        // Both sliders get the default renderer, a child view to drag and a 0.9 threshold. The
        // exit slider below differs in its child id and its INVERSE slider.
        enterSlider = (SlideLayout) rootView.findViewById(R.id.enter_btn);
        enterSlider.setRenderer(new DefaultRenderer());
        enterSlider.setSlider(new DefaultSlider());
        enterSlider.setChildId(R.id.slide_child);
        enterSlider.setThreshold(0.9f);

        exitSlider = (SlideLayout) rootView.findViewById(R.id.exit_btn);
        enterAnimView = (ImageView) rootView.findViewById(R.id.animated_enter);

        exitAnimView = (ImageView) rootView.findViewById(R.id.animate_exit);

        exitText = (ShimmerTextView) rootView.findViewById(R.id.exit_text);

        enterText = (ShimmerTextView) rootView.findViewById(R.id.enter_text);
        enterShimmer = new Shimmer();
        // The enter shimmer starts at once. It is cancelled when its slide completes and restarted
        // only by OK in the type dialog.
        enterShimmer.start(enterText);
        enterText.setText(getActivity().getResources().getString(R.string.enter_title));


        typeSwitch = (SwitchMultiButton) rootView.findViewById(R.id.type_switch);
        // Picks the start layout from the two permissions. With both, the switch is shown and mode
        // keeps its default of 2. With beacon only, the switch, map and small info are hidden and
        // the state and info layouts are shown. With location only, the switch and state layout
        // are hidden, the map container is shown, and the location flow starts if permission is
        // already held; otherwise the dialog opened by checkLocationPermission takes over. With
        // neither, the layout stays as inflated.
        if (DingApplication.getInstance().canLocationAttendance() && DingApplication.getInstance().canAttendance()) {
            rootView.findViewById(R.id.type_switch).setVisibility(View.VISIBLE);
        } else {
            if (DingApplication.getInstance().canAttendance() && !DingApplication.getInstance().canLocationAttendance()) {
                rootView.findViewById(R.id.type_switch).setVisibility(View.GONE);
                rootView.findViewById(R.id.map_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.small_info_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.sate_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
                mode = 2;
            } else if (!DingApplication.getInstance().canAttendance() && DingApplication.getInstance().canLocationAttendance()) {
                rootView.findViewById(R.id.type_switch).setVisibility(View.GONE);
                rootView.findViewById(R.id.map_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.small_info_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.sate_layout).setVisibility(View.GONE);
                if (checkLocationPermission()) {
                    ensureLocation();
                }
            }
        }
        // Tab 0 is beacon mode; any other tab starts the location flow.
        typeSwitch.setOnSwitchListener((i, tabText) -> {
            onSwitchChanged(rootView, i, tabText);
        });

        enterSlider.addSlideListener(new SlideListener() {
            @Override
            public void onSlideStart(SlideLayout slideLayout) {

            }

            @Override
            public void onSlideChanged(SlideLayout slideLayout, float v) {
                // Fades the label as the handle moves. For example, a value of 0.25 gives alpha
                // 0.75, and a value of 1 hides the label.
                enterText.setAlpha(1 - v);
            }

            @Override
            public void onSlideDone(SlideLayout slideLayout, boolean b) {

                // Work happens only when the callback reports b as true. The shimmer is cancelled
                // and the slider reset first, so the control returns to its start even when the
                // action is refused below.
                if (b) {
                    enterShimmer.cancel();
                    slideLayout.reset();
                    // An empty type stops here with a toast, after the slider has already been
                    // reset.
                    if ((attendanceType.isEmpty())) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.set_enter_type_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Permission is checked in both modes. When it is missing,
                    // checkLocationPermission has already opened its dialog and this slide is
                    // dropped, so the user has to slide again after granting.
                    if (checkLocationPermission()) {
                        handleAction("in");
                    }

                }
            }
        });

        // A tap records nothing. It moves the enter image right by the slider's width while fading
        // it over 1200 ms, keeps the final frame, and shows a hint toast.
        enterSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mViewWidth = view.getWidth();
                AnimationSet animSet = new AnimationSet(true);
                TranslateAnimation trans_enter = new TranslateAnimation(0, mViewWidth, 0, 0);
                AlphaAnimation fade = new AlphaAnimation(1f, 0f);

                animSet.addAnimation(trans_enter);
                animSet.addAnimation(fade);
                animSet.setDuration(1200);
                animSet.setFillAfter(true);
                enterAnimView.startAnimation(animSet);
                Toast.makeText(getActivity(), (getActivity().getResources().getString(R.string.attendanceMain_gif_click_entrance)), Toast.LENGTH_SHORT).show();

            }
        });

        exitSlider.setRenderer(new DefaultRenderer());
        exitSlider.setSlider(new DefaultSlider(SlideDirection.INVERSE));
        exitSlider.setChildId(R.id.slide_child_exit);
        exitSlider.setThreshold(0.9f);


        exitShimmer = new Shimmer();
        // The exit shimmer runs right to left. The type dialog recreates it with the same
        // direction.
        exitShimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL);
        exitShimmer.start(exitText);
        exitText.setText(getActivity().getResources().getString(R.string.exit_title));
        exitSlider.addSlideListener(new SlideListener() {
            @Override
            public void onSlideStart(SlideLayout slideLayout) {

            }

            @Override
            public void onSlideChanged(SlideLayout slideLayout, float v) {

                exitText.setAlpha(1 - v);
            }

            @Override
            public void onSlideDone(SlideLayout slideLayout, boolean b) {
                if (b) {
                    exitShimmer.cancel();
                    slideLayout.reset();
                    // Same flow as the enter slider, with the exit message for an empty type and
                    // out as the action.
                    if ((attendanceType.isEmpty())) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.set_exit_type_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (checkLocationPermission()) {
                        handleAction("out");
                    }

                }
            }
        });

        exitSlider.setOnClickListener(view -> {
            animateExit(view);

        });

        if (AppHelper.isSimpleMode()) {
            moreOptionButton.setVisibility(View.GONE);
        } else {
            moreOptionButton.setVisibility(View.VISIBLE);
        }

        // Opens the type dialog. The button is visible only outside simple mode and, after a
        // fetch, only when the user has a shift.
        moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();

            }
        });

        timeText = (TextView) rootView.findViewById(R.id.curent_time_txt);

        dateText = (TextView) rootView.findViewById(R.id.current_date_txt);

        tempText = (TextView) rootView.findViewById(R.id.current_temp_txt);

        cityText = (TextView) rootView.findViewById(R.id.current_city_txt);
        lastActionText = (TextView) rootView.findViewById(R.id.last_action_txt);

        weatherIcon = (ImageView) rootView.findViewById(R.id.weather_icon);

        weatherIconSecond = rootView.findViewById(R.id.weather_icon2);


        // Tapping the state area retries the live fetch directly, without setting requestPending.
        // It hides the refresh icon until the callback decides again.
        LinearLayout stateLayout = (LinearLayout) rootView.findViewById(R.id.sate_layout);
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshIcon.setVisibility(View.GONE);
                fetchAttendanceLive();
            }
        });

        // The toolbar belongs to the host activity, so that layout must hold toolbar,
        // toolbar_title and refresh_btn. The title shows the page title and the unit title on
        // separate lines, and the refresh button is hidden on this screen.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getActivity().getResources().getString(R.string.attendance_insert_page_title) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());
        toolbar.findViewById(R.id.refresh_btn).setVisibility(View.GONE);

        // Applied after every view is found, so the whole inflated tree gets the app typeface.
        AppHelper.applyTypefaceRecursive(rootView);
        this.infoLayout = (RelativeLayout) rootView.findViewById(R.id.info_layout);


        return rootView;
    }

    /**
     * Tab 0 returns to beacon mode and restores the plain labels and the beacon layouts. Any other
     * tab does not set mode itself. With permission it calls ensureLocation, which sets mode 1
     * only once it reaches showMap. Without permission it snaps the switch back to tab 0 while the
     * permission dialog is shown.
     */
    private void onSwitchChanged(View rootView, int i, String tabText) {
        if (i == 0) {
            mode = 2;
            exitText.setText(getString(R.string.exit_title));
            enterText.setText(getString(R.string.enter_title));

            rootView.findViewById(R.id.map_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.small_info_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.sate_layout).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.info_layout).setVisibility(View.VISIBLE);

        } else {
            if (checkLocationPermission()) {
                ensureLocation();
            } else {
                typeSwitch.setSelectedTab(0);
            }
        }
    }

    /**
     * Mirror of the enter tap animation. The exit image moves left by the slider's width, so a 300
     * px wide slider gives a shift of -300 px. It fades out over 1200 ms and keeps its last frame.
     */
    private void animateExit(View v) {
        int mViewWidth = v.getWidth();
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation trans_exit = new TranslateAnimation(0, -mViewWidth, 0, 0);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);

        animSet.addAnimation(trans_exit);
        animSet.addAnimation(fade);
        animSet.setDuration(1200);
        animSet.setFillAfter(true);
        exitAnimView.startAnimation(animSet);
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.attendanceMain_gif_click_exitance), Toast.LENGTH_SHORT).show();
    }

    /**
     * Four cases, traced through the conditions. Last in and action out sends at once. Last in and
     * action in opens the repeat warning. No last action and action in sends at once. No last
     * action and action out opens the empty-history dialog. So confirmation is needed only for an
     * exit with no recorded history or for a repeat of the last action.
     */
    private void handleAction(String action) {
        if (!(lastAction == null || lastAction.isEmpty()) || !action.equalsIgnoreCase(("out"))) {
            if (lastAction == null || lastAction.isEmpty() || !lastAction.equalsIgnoreCase(action)) {
                sendAttendance(action);

            } else {
                showConfirmDialog(true, action);

            }
        } else {
            showConfirmDialog(false, action);
        }
    }

    /**
     * Builds the record from the current device time, the action and attendanceType, then stops
     * the clock thread. It passes a payload made of a kind tag, a hash sign and the JSON to the
     * activity's send-progress screen. The host must be EmployeeManageActivity, since the activity
     * is cast to it.
     */
    private void sendAttendance(String action) {

        // Locale.US keeps Western digits and the fixed yyyy-MM-dd HH:mm:ss pattern whatever the
        // device language is.
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance(Locale.US).getTime());

        // Beacon records carry empty latitude and longitude strings.
        if (mode == 2) {
            EmployeeAtendanceModel data = new EmployeeAtendanceModel(datetime, action, attendanceType, "",
                    Long.valueOf(0), "", "beacon", "", "");
            // Once the clock is interrupted here, it restarts only after another successful bind.
            if (!(clockThread == null || clockThread.isInterrupted())) {
                clockThread.interrupt();
            }
            String payload = "beacon#" + new JsonMapper<>().toJson(data);
            ((EmployeeManageActivity) activity).showScreen(EmployeeManageScreen.EMPLOYEE_MANAGE_SENDPROGRESS, payload);

        } else {
            // Location records carry the fix as decimal strings from String.valueOf. Without a fix
            // nothing is sent. The GPS toast appears only when permission is held, since otherwise
            // checkLocationPermission has opened its own dialog.
            if (lastLocation != null) {
                EmployeeAtendanceModel data = new EmployeeAtendanceModel(datetime, action, attendanceType, "",
                        Long.valueOf(0), "", "location", String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()));
                if (!(clockThread == null || clockThread.isInterrupted())) {
                    clockThread.interrupt();
                }
                String payload = "location#" + new JsonMapper<>().toJson(data);
                ((EmployeeManageActivity) activity).showScreen(EmployeeManageScreen.EMPLOYEE_MANAGE_SENDPROGRESS, payload);
            } else {
                if (checkLocationPermission()) {
                    Toast.makeText(context, context.getResources().getString(R.string.turnon_gps_msg), Toast.LENGTH_SHORT).show();
                }
            }

        }


    }

    /**
     * Shows the loader, requests the map asynchronously, switches to the location layouts and sets
     * mode 1. The loader is shown only if it is not already added, so repeated calls do not add it
     * twice.
     */
    @SuppressLint("MissingPermission")
    private void showMap() {
        if (!loader.isAdded()) {
            loader.show(getActivity().getSupportFragmentManager(), "");
        }
        // The map fragment is looked up in the child fragment manager, so this fragment's layout
        // must nest a SupportMapFragment with id map.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(googleMap -> {
            onMapReady(googleMap);
        });

        this.rootView.findViewById(R.id.map_container).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.small_info_layout).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.sate_layout).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.info_layout).setVisibility(View.GONE);

        mode = 1;

        exitText.setText(getString(R.string.exit_title));
        enterText.setText(getString(R.string.enter_title));
    }

    /**
     * The my-location layer needs location permission, and the lint suppression skips checking it
     * here. This method is reached only through ensureLocation, and every caller of ensureLocation
     * either checks permission first or runs after a granted result.
     */
    private void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setMyLocationEnabled(true);
        // Each new fix from the my-location layer goes to updateLocation.
        googleMap.setOnMyLocationChangeListener(googleLoc -> {
            updateLocation(googleMap, googleLoc);
        });
    }

    /**
     * Keeps the newest fix, clears the map, draws a single marker, centres the camera and zooms to
     * level 16. The loader opened by showMap is dismissed here, so it stays up until the first fix
     * arrives.
     */
    private void updateLocation(GoogleMap googleMap, Location location) {
        // Both branches end with lastLocation holding the incoming fix; the inner check only skips
        // assigning the same object again.
        if ((lastLocation != null)) {
            if (lastLocation != location) {
                lastLocation = location;
            }
        } else {
            lastLocation = location;
        }

        double lat = lastLocation.getLatitude();
        double lng = lastLocation.getLongitude();

        LatLng ll = new LatLng(lat, lng);
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(ll).title("My Location"));
        // Both camera moves are instant: first the centre, then the zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(ll));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
        loader.dismiss();
    }

    /**
     * Three outcomes. When AppHelper.isSettingsWidgetExported reports true, the GPS settings are
     * opened, the map is shown at once and a try-again toast appears. Otherwise a disabled GPS
     * provider opens the GPS dialog, and an enabled one shows the map.
     */
    private void ensureLocation() {
        LocationManager locationManager =
                (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (AppHelper.isSettingsWidgetExported(context)) {
            AppHelper.openGpsSettings(activity);
            showMap();
            Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

        } else {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDialog();
            } else {
                showMap();
            }
        }
    }

    /**
     * Non-cancelable, so back cannot close it and the user must pick settings or cancel. The
     * window is set to full width and wrapped height, and these attributes are applied after
     * show().
     */
    private void showGpsDialog() {
        gpsDialog = new Dialog(getActivity());
        gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gpsDialog.setContentView(R.layout.exit_dialog);
        gpsDialog.setCancelable(false);
        TextView message = (TextView) gpsDialog.findViewById(R.id.message_txt);
        message.setText(context.getResources().getString(R.string.turnon_gps_msg));
        AppCompatButton confirmBtn = (AppCompatButton) gpsDialog.findViewById(R.id.ok_btn);
        confirmBtn.setOnClickListener(view -> {
            onGpsSettingsClick(view);
        });
        AppCompatButton cancelBtn = (AppCompatButton) gpsDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(view -> {
            onGpsCancelClick(view);
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(gpsDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        gpsDialog.show();
        gpsDialog.getWindow().setAttributes(lp);
    }

    /**
     * Cancel gives up on location and falls back through showBeaconLayout.
     */
    private void onGpsCancelClick(View view) {
        Toast.makeText(context, getActivity().getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        gpsDialog.dismiss();
        showBeaconLayout();
    }

    /**
     * Opens the system location settings for a result, then falls back through showBeaconLayout at
     * once, without waiting for the user to come back from settings.
     */
    private void onGpsSettingsClick(View view) {
        Toast.makeText(context, getActivity().getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0x395);
        gpsDialog.dismiss();

        showBeaconLayout();
    }

    /**
     * With both kinds allowed, switches to the beacon layouts, mode 2 and tab 0. Otherwise it
     * retries the location flow when permission is held. For example, with only location allowed
     * and GPS still off, ensureLocation reopens the GPS dialog.
     */
    private void showBeaconLayout() {
        if (DingApplication.getInstance().canAttendance() && DingApplication.getInstance().canLocationAttendance()) {
            rootView.findViewById(R.id.map_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.small_info_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.sate_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
            mode = 2;
            typeSwitch.setSelectedTab(0);

        } else {
            if (checkLocationPermission()) {
                ensureLocation();
            }
        }
    }

    /**
     * Below API 23, permissions are granted at install and it returns true. From API 23 on, it
     * lists each missing location permission; any entry opens the explanation dialog and returns
     * false. For example, coarse granted and fine denied gives a one-item list, the dialog, and
     * false. Callers treat false as stop now and leave the rest to onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissions.size() > 0) {
                showPermissionDialog(permissions);
                return false;
            }
        }
        return true;
    }

    /**
     * Request code 117 must match the code used in requestPermissions. Location continues only
     * when at least one result comes back and every result is granted. Any other outcome drops
     * back to beacon mode and opens this app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 117) {
            if (allGranted(grantResults)) {
                ensureLocation();
            } else {
                Toast.makeText(context, getString(R.string.set_permission_msg), Toast.LENGTH_SHORT).show();
                showBeaconLayout();

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * The radio choice only changes selectedType. attendanceType and the slider labels change only
     * when OK is pressed, so Cancel keeps the previous type. selectedType starts from the applied
     * type at each opening.
     */
    private void showTypeDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.attendance_type_dialog);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // selectedType is reset from the applied type and the matching radio button is checked. A
        // value outside the three known types leaves no option checked.
        selectedType = attendanceType;
        if (attendanceType.equals("normal")) {
            rg.check(R.id.option_normal);
        } else if (attendanceType.equals("leave")) {
            rg.check(R.id.option_leave);
        } else if (attendanceType.equals("mission")) {
            rg.check(R.id.option_mission);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each option maps to the type string that OK later copies into attendanceType.
                // These case labels compile only because the R.id values are constants.
                switch (checkedId) {
                    case R.id.option_normal: {
                        selectedType = "normal";
                        break;
                    }
                    case R.id.option_leave: {
                        selectedType = "leave";
                        break;
                    }
                    case R.id.option_mission: {
                        selectedType = "mission";
                        break;
                    }

                }


            }
        });


        AppCompatButton cancelBtn = (AppCompatButton) dialog.findViewById(R.id.cancel_btn);

        AppCompatButton confirmBtn = dialog.findViewById(R.id.ok_btn);


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the choice. The slider labels get the type suffix for leave or mission
                // and the plain titles for normal, and attendanceType takes the new value.
                if (selectedType.equals("normal")) {
                    enterText.setText(getActivity().getResources().getString(R.string.enter_title));
                    exitText.setText(getActivity().getResources().getString(R.string.exit_title));
                    enterText.refreshDrawableState();
                    exitText.refreshDrawableState();
                    attendanceType = "normal";
                } else if (selectedType.equals("leave")) {
                    enterText.setText(getActivity().getResources().getString(R.string.enter_title) + " " + getActivity().getResources().getString(R.string.attendance_with_leave));
                    exitText.setText(getActivity().getResources().getString(R.string.exit_title) + " " + getActivity().getResources().getString(R.string.attendance_with_leave));
                    enterText.refreshDrawableState();
                    exitText.refreshDrawableState();
                    attendanceType = "leave";
                } else if (selectedType.equals("mission")) {
                    enterText.setText(getActivity().getResources().getString(R.string.enter_title) + " " + getActivity().getResources().getString(R.string.attendance_with_mission));
                    exitText.setText(getActivity().getResources().getString(R.string.exit_title) + " " + getActivity().getResources().getString(R.string.attendance_with_mission));
                    enterText.refreshDrawableState();
                    exitText.refreshDrawableState();
                    attendanceType = "mission";
                }

                // The shimmers are stopped and recreated so they pick up the new label text. The
                // exit shimmer gets the same right-to-left direction it was given in onCreateView.
                enterText.refreshDrawableState();
                exitText.refreshDrawableState();
                enterShimmer.cancel();
                exitShimmer.cancel();
                enterShimmer = new Shimmer();
                enterShimmer.start(enterText);

                exitShimmer = new Shimmer();
                exitShimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL);
                exitShimmer.start(exitText);
                enterShimmer.cancel();
                exitShimmer.cancel();
                enterShimmer = new Shimmer();
                enterShimmer.start(enterText);

                exitShimmer = new Shimmer();
                exitShimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL);
                exitShimmer.start(exitText);
                dialog.dismiss();


            }
        });

        // Cancel leaves attendanceType and the labels untouched.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        // The typeface is applied to the dialog's whole decor view before showing. The width is
        // then set to match the parent after show().
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    //======== TOUR GUID ===================================================
    private void showTourGuide() {
        // Runs only while the insert tour is pending and the right drawer is closed. It builds
        // four overlays, for the info area, the enter slider, the exit slider and the type button,
        // and chains them by click. Any exception, such as a missing drawer, is swallowed, so the
        // screen still works without the tour. It is called on every live-data response, and the
        // pending check keeps it from repeating once the tour is done.
        try {
            DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            if (AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_INSERT) && (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT))) {
                infoTourView = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                        .setTarget(infoLayout)
                        .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                        .setCornerRadius(50).setOverlayEnabled(true)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                            @Override
                            public void onViewInflated(@NonNull View view) {
                                ((TextView) view.findViewById(R.id.guid_desc)).setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.info_attendance_guid));
                                ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                // The action button on any step hides that step and marks every
                                // listed tour key done. That ends this tour and also the tours of
                                // the other screens keyed here.
                                view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        infoTourView.hide();

                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);
                                    }
                                });
                                ((Button) view.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                            }
                        })
                        .setDismissOnTouch(false)
                        .build();
                // Built like the info step, but it targets the enter slider and moves the text to
                // the top.
                enterTourView = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                        .setTarget(enterSlider)
                        .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                        .setCornerRadius(50).setOverlayEnabled(true)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                            @Override
                            public void onViewInflated(@NonNull View view) {
                                ((TextView) view.findViewById(R.id.guid_desc)).setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.enter_attendance_guid));
                                ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                // The text is pinned to the top with a 100 px top margin.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.setMargins(5, 100, 0, 0);
                                ((TextView) view.findViewById(R.id.guid_desc)).setLayoutParams(params);
                                view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        enterTourView.hide();

                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);
                                    }
                                });
                                ((Button) view.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                            }
                        })
                        .setDismissOnTouch(false)
                        .build();
                exitTourView = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                        .setTarget(exitSlider)
                        .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                        .setCornerRadius(50).setOverlayEnabled(true)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                            @Override
                            public void onViewInflated(@NonNull View view) {
                                ((TextView) view.findViewById(R.id.guid_desc)).setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.exit_attendance_guid));
                                ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                // Same top placement as the enter step.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.setMargins(5, 100, 0, 0);
                                ((TextView) view.findViewById(R.id.guid_desc)).setLayoutParams(params);
                                view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        exitTourView.hide();
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);
                                    }
                                });
                                ((Button) view.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                            }
                        })
                        .setDismissOnTouch(false)
                        .build();
                // The type step targets the type button, which can be hidden. It is shown only
                // when that button is visible.
                typeTourView = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                        .setTarget(moreOptionButton)
                        .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                        .setCornerRadius(50).setOverlayEnabled(true)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                            @Override
                            public void onViewInflated(@NonNull View view) {
                                ((TextView) view.findViewById(R.id.guid_desc)).setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.type_attendance_guid));
                                ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        typeTourView.hide();
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);
                                    }
                                });
                                ((Button) view.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                            }
                        })
                        .setDismissOnTouch(false)
                        .build();

                if (infoTourView != null) {
                    infoTourView.show();
                }
                // A tap on an overlay hides it and shows the next one, so the sequence advances
                // one step per tap: info, then enter, then exit.
                infoTourView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (infoTourView != null && infoTourView.isShown()) {
                            infoTourView.hide();
                        }
                        if (enterTourView != null) {
                            enterTourView.show();
                        }
                    }
                });
                enterTourView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enterTourView != null && enterTourView.isShown()) {
                            enterTourView.hide();
                        }
                        if (exitTourView != null) {
                            exitTourView.show();
                        }
                    }
                });
                exitTourView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exitTourView != null && exitTourView.isShown()) {
                            exitTourView.hide();
                        }
                        // The type step runs only when the button is visible; otherwise the insert
                        // tour is marked done here.
                        if (moreOptionButton.isShown()) {
                            if (typeTourView != null) {
                                typeTourView.show();
                            }
                        } else {
                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                        }
                    }
                });
                typeTourView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (typeTourView != null && typeTourView.isShown()) {
                            typeTourView.hide();
                        }
                        // Last step: finishing it records the insert tour as done.
                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                    }
                });

            }
        } catch (Exception e) {
        }

    }

    /**
     * Replaces any running clock with a new thread. Each loop sleeps a minute, then on the UI
     * thread adds 60 seconds to calendar and shows zero-padded HH:mm; for example, hour 9 and
     * minute 5 become 09:05. The first tick comes a minute after start, since bindLiveData already
     * shows the initial time. An interrupt during sleep ends the loop through the catch, and one
     * between sleeps ends it at the loop check.
     */
    private void startClock() {

        if (clockThread != null && clockThread.isAlive()) {
            clockThread.interrupt();
        }

        clockThread = new Thread() {
            @Override
            public void run() {

                try {
                    while ((!isInterrupted())) {
                        Thread.sleep(60000);
                        activity.runOnUiThread(() -> {
                            if (calendar != null) {
                                calendar.add(Calendar.SECOND, 60);
                                String h = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                                if (h.length() == 1) {
                                    h = "0" + h;
                                }
                                String m = String.valueOf(calendar.get(Calendar.MINUTE));
                                if (m.length() == 1) {
                                    m = "0" + m;
                                }
                                timeText.setText(h + ":" + m);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        clockThread.start();
    }

    /**
     * Fetches live data only while attached, using the stored token and node id. The callback
     * first tries the tour and clears requestPending. It then either binds the data or enters the
     * error state: type button hidden, refresh icon shown, weather icon cleared. Error text is
     * matched by substring in a fixed order, so a result containing both toserror and logout takes
     * the toserror branch. Any exception in the callback is printed and dropped.
     */
    private void fetchAttendanceLive() {
        if ((isAdded())) {
            RegisterApi.fetchAttendanceInfo(DingApplication.getInstance().getToken(), DingApplication.getInstance().getUserNodeId(), new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean error, String result) {
                    showTourGuide();
                    requestPending = false;
                    try {
                        if (!(error)) {
                            bindLiveData(result);
                            refreshIcon.setVisibility(View.GONE);

                        } else {
                            moreOptionButton.setVisibility(View.GONE);
                            refreshIcon.setVisibility(View.VISIBLE);

                            weatherIcon.setImageBitmap(null);

                            // toserror and resetnodes both restart the splash screen in a new task
                            // that clears the old one, and toserror also passes a flag extra.
                            // logout first resets all stored data, then restarts the splash screen
                            // with CLEAR_TOP and an EXIT extra.
                            if ((result.contains("toserror"))) {
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("toserror", "true");
                                startActivity(i);
                            } else if ((result.contains("logout"))) {

                                AppHelper.resetAllData();

                                Intent i = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("EXIT", true);
                                startActivity(i);

                            } else if ((result.contains("resetnodes"))) {
                                Intent i = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else {
                                // Any other error shows the network message in the time field at
                                // size 10 and hides date, temperature and city. A later successful
                                // bind restores size 40 and those views.
                                timeText.setText(getActivity().getResources().getString(R.string.check_net_msg));
                                timeText.setTextSize(10);
                                dateText.setVisibility(View.GONE);
                                tempText.setVisibility(View.GONE);
                                cityText.setVisibility(View.GONE);

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Binds a successful response, only while attached. The time must have three colon-separated
     * numeric parts. Parsing here is outside the inner try, so a malformed value throws back to
     * the fetch callback's catch before the clock is restarted.
     */
    private void bindLiveData(String result) {
        if ((isAdded())) {

            JsonMapper<AttendanceLiveModel> jsonMapper = new JsonMapper<>();
            attendanceLive = (AttendanceLiveModel) jsonMapper.fromJson(result, AttendanceLiveModel.class);

            long timestamp;
            // The calendar keeps the device's current date and takes only the server's time. For
            // example, 08:07:30 sets hour 8, minute 7 and second 30 and displays 08:07. The
            // server's leading zeros are kept because the parts are reused as strings.
            calendar = Calendar.getInstance(Locale.US);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(attendanceLive.getTime().split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(attendanceLive.getTime().split(":")[1]));
            calendar.set(Calendar.SECOND, Integer.parseInt(attendanceLive.getTime().split(":")[2]));
            timeText.setText(attendanceLive.getTime().split(":")[0] + ":" + attendanceLive.getTime().split(":")[1]);

            ((TextView) rootView.findViewById(R.id.curent_time_txt2)).setText(attendanceLive.getTime().split(":")[0] + ":" + attendanceLive.getTime().split(":")[1]);


            // The date is read as year-month-day. Calendar months count from 0, so month 03
            // becomes 2. A fixed time of 07:30:30 is set before taking the millisecond timestamp,
            // and only the weekday, day and month are read back from it.
            String[] date = attendanceLive.getDate().split("-");
            Calendar cal = Calendar.getInstance(Locale.US);

            cal.set(Calendar.YEAR, Integer.parseInt(date[0]));
            cal.set(
                    Calendar.MONTH,
                    Integer.parseInt(date[1]) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
            cal.set(Calendar.HOUR_OF_DAY, 7);
            cal.set(Calendar.MINUTE, 30);
            cal.set(Calendar.SECOND, 30);


            timestamp = cal.getTimeInMillis();

            try {
                // The Persian date is shown as weekday, comma, day, space, month name, on both the
                // main date view and the second date view.
                PersianCalendar pcal = new PersianCalendar(timestamp);

                String dayOfWeek = pcal.getPersianWeekDayName() + ",";
                String today = dayOfWeek + String.valueOf(pcal.getPersianDay()) + " ";
                today += String.valueOf(pcal.getPersianMonthName());
                dateText.setText(today);
                ((TextView) rootView.findViewById(R.id.current_date_txt2)).setText(today);
                tempText.setText(attendanceLive.getTemperature() + "\u00B0C");
                ((TextView) rootView.findViewById(R.id.current_temp_txt2)).setText(attendanceLive.getTemperature() + "\u00B0C");
                cityText.setText(attendanceLive.getCity());
                ((TextView) rootView.findViewById(R.id.current_city_txt2)).setText(attendanceLive.getCity());

                // Weather names are matched against AppConstants ignoring case, and both icons get
                // the same image. The three cloudy variants share one icon. A null or unmatched
                // value leaves the icons as they were.
                if (attendanceLive.getWeather() != null) {
                    if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_SUNNY)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_SUNNY_ICON_RES);
                        weatherIconSecond.setImageResource(AppConstants.WEATHER_SUNNY_ICON_RES);

                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_RAINY)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_RAIN_ICON_RES);
                        weatherIconSecond.setImageResource(AppConstants.WEATHER_RAIN_ICON_RES);


                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_SCATTERED_RAINY)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_SPRINKLE_ICON_RES);
                        weatherIconSecond.setImageResource(AppConstants.WEATHER_SPRINKLE_ICON_RES);

                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_CLOUDY) ||
                            attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_MOSTLY_CLOUDY) ||
                            attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_PARTLY_CLOUDY)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_CLOUDY_ICON_RES);
                        weatherIconSecond.setImageResource(AppConstants.WEATHER_CLOUDY_ICON_RES);

                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_WINDY)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_WINDY_ICON_RES);

                        weatherIconSecond.setImageResource(AppConstants.WEATHER_WINDY_ICON_RES);
                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_SNOWY)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_SNOWY_ICON_RES);

                        weatherIconSecond.setImageResource(AppConstants.WEATHER_SNOWY_ICON_RES);
                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_STORMY)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_STORMY_ICON_RES);

                        weatherIconSecond.setImageResource(AppConstants.WEATHER_STORMY_ICON_RES);
                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_FOGGY)) {

                        weatherIcon.setImageResource(AppConstants.WEATHER_FOGGY_ICON_RES);

                        weatherIconSecond.setImageResource(AppConstants.WEATHER_FOGGY_ICON_RES);
                    } else if (attendanceLive.getWeather().equalsIgnoreCase(AppConstants.WEATHER_CLEAR)) {
                        weatherIcon.setImageResource(AppConstants.WEATHER_CLEAR_ICON_RES);

                        weatherIconSecond.setImageResource(AppConstants.WEATHER_CLEAR_ICON_RES);
                    }
                }

                // Actions
                if (attendanceLive.getLast_action() != null) {

                    // Any last action other than out counts as in, so lastAction holds only in or
                    // out after this. A type suffix is added for mission or leave, and normal adds
                    // nothing. getLast_action_type() is compared with equals, so a null type
                    // throws into the catch below and the label keeps its old text.
                    String lastActionStr = "";
                    if (attendanceLive.getLast_action().equals("out")) {
                        lastActionStr = DingApplication.getInstance().getAppContext().getResources().getString(R.string.exit_title_btn);
                        lastAction = "out";
                    } else {
                        lastActionStr = DingApplication.getInstance().getAppContext().getResources().getString(R.string.enter_title_btn);
                        lastAction = "in";
                    }

                    if (attendanceLive.getLast_action_type().equals("mission")) {
                        lastActionStr += (" " + DingApplication.getInstance().getAppContext().getResources().getString(R.string.mission_attendance_title));
                    } else if (attendanceLive.getLast_action_type().equals("leave")) {
                        lastActionStr += (" " + DingApplication.getInstance().getAppContext().getResources().getString(R.string.leave_attendance_title));
                    }

                    // The final label is the action, an optional type, two spaces, the last-action
                    // caption and the server's time for that action.
                    lastActionStr += ("  " + getActivity().getResources().getString(R.string.attendancemain_last_action_label) + " " + attendanceLive.getLast_action_time());
                    lastActionText.setText(lastActionStr);

                } else {
                    // With no last action the label is cleared, while lastAction keeps any earlier
                    // value.
                    lastActionText.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // These lines run even when the inner block failed, undoing the error state set by
            // fetchAttendanceLive.
            timeText.setTextSize(40);
            dateText.setVisibility(View.VISIBLE);
            tempText.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.VISIBLE);

            // Each successful bind restarts the clock from the freshly set calendar.
            startClock();

            // The type button is shown only when the user has a shift and simple mode is off.
            if (attendanceLive.isHas_shift()) {

                if (!AppHelper.isSimpleMode()) {
                    moreOptionButton.setVisibility(View.VISIBLE);

                } else {
                    moreOptionButton.setVisibility(View.GONE);

                }
            } else {
                moreOptionButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Dismisses a visible loader, interrupts the background threads and hides any tour overlay, so
     * nothing keeps running or stays on screen while paused. The clock restarts only through the
     * next successful bind, which the fetch in onResume can trigger.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loader != null && loader.isVisible()) {
            loader.dismiss();
        }
        try {
            if ((pollThread != null) && pollThread.isAlive()) {
                pollThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (infoTourView != null && infoTourView.isShown()) {
            infoTourView.hide();
        }
        if (enterTourView != null && enterTourView.isShown()) {
            enterTourView.hide();
        }
        if (exitTourView != null && exitTourView.isShown()) {
            exitTourView.hide();
        }
        if (typeTourView != null && typeTourView.isShown()) {
            typeTourView.hide();
        }
        try {
            if ((clockThread != null) && clockThread.isAlive()) {
                clockThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes user info when no update time is stored or it is at least two hours old. It then
     * hides the type button, starts the live fetch unless one is outstanding, and installs a
     * back-key handler on the fragment's view.
     */
    @Override
    public void onResume() {
        super.onResume();

        PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
        String last = prefs.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        DingApplication.getInstance().getToken();


        if ((last == null || last.isEmpty())) {
            fetchUserInfo();
        } else {

            // The stored value is epoch milliseconds, and its age is taken in seconds and compared
            // with 7200. For example, an age of 7199 s skips the refresh and 7200 s runs it. A
            // non-numeric value makes parseLong throw out of onResume.
            long before = Long.parseLong(last);
            long now = Calendar.getInstance().getTimeInMillis();
            long diff = (now - before) / 1000;
            if (diff >= (3600 * 2)) {
                fetchUserInfo();
            }
        }
        // The button is looked up again through the activity and hidden. bindLiveData decides its
        // final visibility.
        moreOptionButton = getActivity().findViewById(R.id.more_option_btn);
        moreOptionButton.setVisibility(View.GONE);
        if (!requestPending) {
            requestPending = true;

            fetchAttendanceLive();
        }
        // The view must be focusable and focused to receive key events. Back is handled on key-up
        // only and consumed. With the activity gone, it starts the manager or employee activity
        // from the app context according to isOwner; otherwise it defers to onBackPressed.
        // Key-down events and other keys pass through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction( ) == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (getActivity() == null) {
                            if (DingApplication.getInstance().isOwner()) {
                                Intent i = new Intent(DingApplication.getInstance( ).getAppContext( ), ManagerActivity.class);
                                DingApplication.getInstance( ).getAppContext( ).startActivity(i);

                            } else {
                                Intent i = new Intent(DingApplication.getInstance( ).getAppContext( ), EmployeeManageActivity.class);
                                DingApplication.getInstance( ).getAppContext( ).startActivity(i);
                            }
                        } else {
                            getActivity().onBackPressed( );
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Refreshes user info while attached. Success stores the raw result under USER_INFO and
     * reschedules alarms, without checking attachment and using the PreferenceStore created before
     * the request. Errors are ignored once detached. Otherwise they are routed by substring in the
     * same order as the live fetch.
     */
    private void fetchUserInfo() {
        if ((isAdded())) {
            PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
            prefs.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());

            ProfileApi.refreshUserInfo(new RegisterCallback() {

                @Override
                public void onRegisterResultListener(boolean error, String result) {


                    if (!(error)) {

                        prefs.putString(PreferenceKey.USER_INFO.toString(), result);
                        AppHelper.rescheduleAlarms();


                    } else if (!isAdded()) {
                        return;
                    } else if ((result.contains("toserror"))) {

                        Intent i = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("toserror", "true");
                        startActivity(i);

                    } else if ((result.contains("logout"))) {


                        AppHelper.resetAllData();

                        Intent i = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("EXIT", true);
                        startActivity(i);


                    } else if ((result.contains("resetnodes"))) {
                        Intent i = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {

                        // Any other error result is shown as it stands in a toast.
                        Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();

                    }

                }
            });
        }
    }

    /**
     * Confirmation dialog opened by handleAction. Yes sends the record with the same action and
     * closes; No only closes. With isAlert, the message names the last action, in or out, in both
     * placeholders of last_action_message. handleAction passes true only when lastAction is set,
     * so it has a value here. Without isAlert, the empty-history message is shown.
     */
    private void showConfirmDialog(boolean isAlert, final String action) {
        if ((isAdded())) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog);
            AppCompatButton confirmBtn = (AppCompatButton) dialog.findViewById(R.id.ok_btn);
            confirmBtn.setText(getActivity().getResources().getString(R.string.yes_add_shift_dialog_message));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    sendAttendance(action);
                    dialog.dismiss();

                }
            });
            AppCompatButton cancelBtn = (AppCompatButton) dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setText(getActivity().getResources().getString(R.string.no_add_shift_dialog_message));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    dialog.dismiss();
                }
            });
            TextView message = (TextView) dialog.findViewById(R.id.message_txt);
            if (isAlert) {
                String msg = "";
                String typeStr;
                if (lastAction.equalsIgnoreCase("in")) {
                    typeStr = DingApplication.getInstance().getAppContext().getResources().getString(R.string.enter_title_btn);
                } else {
                    typeStr = DingApplication.getInstance().getAppContext().getResources().getString(R.string.exit_title_btn);
                }
                msg = String.format(getActivity().getResources().getString(R.string.last_action_message), typeStr, typeStr);
                message.setText(msg);
            } else {
                message.setText(getActivity().getResources().getString(R.string.last_action_empty_message));
            }


            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);

        }
    }

    /**
     * Explains the need for location before the system prompt appears. Confirm requests exactly
     * the missing permissions with code 117, which onRequestPermissionsResult expects. Cancel only
     * closes, so the action or mode change that triggered the check stays dropped.
     */
    private void showPermissionDialog(final List<String> permissions) {
        if ((isAdded())) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog);
            TextView message = (TextView) dialog.findViewById(R.id.message_txt);
            message.setText("برای استفاده از این قسمت نیاز به دسترسی به اطلاعات GPS میباشد.");
            AppCompatButton confirmBtn = (AppCompatButton) dialog.findViewById(R.id.ok_btn);
            confirmBtn.setOnClickListener(view -> requestPermissions(permissions, dialog, view));
            AppCompatButton cancelBtn = (AppCompatButton) dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(view -> dismissDialog(dialog, view));

            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Converts the list to an array and calls Fragment.requestPermissions with code 117, then
     * closes the dialog. The extra parameters set this overload apart and fit the click lambda.
     */
    private void requestPermissions(List permissions, Dialog dialog, View view) {
        requestPermissions(
                (String[]) permissions.toArray(new String[permissions.size()]),
                117);
        dialog.dismiss();
    }

    /**
     * Matches the click lambda's shape; only the dialog is used.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * True only for a non-empty array in which every entry is granted. For example, granted then
     * denied returns false at the second entry. An empty array, which the platform delivers when
     * the request is interrupted, skips the loop and gives false.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        return grantResults.length > 0;
    }


}
