/*
 * Shows a paged list of leave or mission requests from the server, with a button to add a request,
 * taps that open an item for editing, and a one-time guided tour over the tabs and the add button.
 * onCreateView builds the views and starts the first loadLeaves call. Each loadLeaves call
 * increments pageNumber and asks for that page. Its callback builds a fresh adapter through
 * showLeaves for page 1, or appends later pages to the shared leaves list. The scroll listener set
 * in showLeaves calls loadLeaves again near the end of the list, guarded by loadingPage and
 * hasMorePages. onResume refreshes the stored user info when it is stale and takes over the back
 * key, and onPause hides any open guide and the loading dialog.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.LeaveModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.LeaveAdapter;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.ItemClickSupport;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import tour.guide.showcase.ShowcaseInflateListener;
import tour.guide.showcase.ShowcaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveListFragment extends Fragment {

    /**
     * Saved at the end of onCreateView; the guide builders read it to find the floating add button
     * they point at.
     */
    private View rootView;
    /**
     * Shown only while page 1 loads, under the fragment tag "MVIEW_SHOW"; loadLeaves removes any
     * fragment with that tag before showing it again.
     */
    private LoadingDialog loadingDialog;
    private TextView emptyView;
    /**
     * The four tour showcases. addGuide is shared: showAddMissionGuide and showRequestGuides both
     * assign it, and the last builder to run wins.
     */
    private ShowcaseView attendanceGuide;
    private ShowcaseView missionGuide;
    private ShowcaseView leaveGuide;
    private ShowcaseView addGuide;
    /**
     * Number of the last page requested. loadLeaves increments it before the request, so from 0
     * the first request asks for page "1"; the refresh button resets it to 0.
     */
    private int pageNumber = 0;
    /**
     * Set to true by the scroll listener just before it calls loadLeaves, and set back to false in
     * each branch of the fetch callback, so only one extra page is fetched at a time.
     */
    private boolean loadingPage = false;
    /**
     * Cleared once pageNumber reaches lastPage or on any failed or unparsable response; only the
     * refresh button sets it back to true.
     */
    private boolean hasMorePages = true;
    /**
     * Copied from the "last_page", "per_page" and "total" fields of the most recent successful
     * response.
     */
    private int lastPage = 0;
    private int perPage = 0;
    private int totalLeaves = 0;
    private RecyclerView leaveRecyclerView;
    LeaveAdapter leaveAdapter;
    LinearLayoutManager leaveLayoutManager;
    /**
     * Backing list of leaveAdapter. showLeaves replaces it for page 1 and later pages append to
     * it, so item-click positions index straight into it.
     */
    List<LeaveModel> leaves;

    /**
     * Creates a plain instance with no arguments bundle; all state starts at the field defaults.
     */
    public static final LeaveListFragment newInstance() {
        LeaveListFragment fragment = new LeaveListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.request_leavelist_fragment, container, false);
        loadingDialog = new LoadingDialog();
        // Applies the app's typeface to every view in the inflated tree before the individual
        // views are looked up.
        AppHelper.applyTypefaceRecursive(view);
        // message shown when the list is empty
        emptyView = (TextView) view.findViewById(R.id.empty_list);
        // The empty-list text depends on the last request type: exactly "leave" gives the leave
        // message, and any other value gives the mission message.
        if (AppHelper.getLastRequestType().equals("leave")) {
            emptyView.setText(getActivity().getResources().getString(R.string.empty_leave_msg));
        } else {
            emptyView.setText(getActivity().getResources().getString(R.string.empty_mission_msg));
        }


        leaveRecyclerView = (RecyclerView) view.findViewById(R.id.leave_list);
        // Created here but attached to the RecyclerView only in showLeaves, which runs only when
        // page 1 returns at least one item.
        leaveLayoutManager = new MyGridLayoutManager(DingApplication.getInstance().getAppContext());
        leaveLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Starts the first fetch; pageNumber goes from 0 to 1, so the loading dialog is shown and
        // the result is shown by showLeaves.
        loadLeaves();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.leave_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button leads to the add screen of whichever host is running: owners get
                // the ManagerActivity screen and others the EmployeeManageActivity screen. Each
                // cast expects the hosting activity to be of that type.
                if (DingApplication.getInstance().isOwner()) {
                    ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_ADDLEAVE_FRAGMENT, "");
                } else {
                    ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.MANAGE_REQUEST_ADDLEAVE_FRAGMENT, "");
                }
            }
        });

        // The refresh button belongs to the host activity's toolbar rather than to this fragment's
        // layout, so it is made visible here.
        ImageButton freshBtn = (ImageButton) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.refresh_btn);
        freshBtn.setVisibility(View.VISIBLE);
        freshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to page 0 makes loadLeaves request page 1 again, which shows the
                // dialog and rebuilds the adapter from scratch instead of appending.
                hasMorePages = true;
                pageNumber = 0;
                loadLeaves();
            }
        });

        // Kept so the tour builders, which run later inside fetch callbacks, can reach the
        // floating add button.
        rootView = view;
        return view;
    }

    private void showAddMissionGuide() {
        // Fetch callbacks can arrive after the fragment has left its activity, and the builder
        // below needs getActivity().
        if (!isAdded())
            return;
        // Runs only when the mission tour is still pending and the general request tour is done,
        // so it never competes with the showcase chain built in showRequestGuides.
        if (AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION)
                && !AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_REQUEST)) {
            // Points at the floating add button with a custom layout; dismiss-on-touch is off, so
            // the user closes it with its button or by tapping the showcase itself.
            addGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                    .setTarget(rootView.findViewById(R.id.leave_fab))
                    .fitSystemWindows(true)
                    .setScale(1.5)
                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            ((TextView) view.findViewById(R.id.guid_desc)).setText(
                                    getActivity().getResources().getString(R.string.request_coach_mission_add)
                            );
                            ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            // The action button skips everything: it hides this guide and marks
                            // each tour key listed below as done, including keys for tours shown
                            // on other screens.
                            view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    addGuide.hide();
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
                            // Relative layout parameters
                            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Pins the action button to the bottom-right corner of the showcase's
                            // custom layout.
                            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            view.findViewById(R.id.btn_action_1).setLayoutParams(lps);
                        }
                    })
                    .setDismissOnTouch(false)
                    .build();
            // Tapping the showcase itself marks only the mission tour done, so this guide does not
            // appear on the next load while the other tours stay pending.
            if (addGuide != null)
                addGuide.show();
            addGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addGuide != null) {
                        if (addGuide.isShown())
                            addGuide.hide();
                    }
                    AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                }
            });
        }
    }

    /**
     * While the request tour is pending, every fetch callback calls this and builds four showcases
     * again. They run as a chain: attendance tab, then mission tab, then leave tab, then the add
     * button.
     */
    private void showRequestGuides() {
        if (AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_REQUEST) && isAdded()) {
            // Same add-button guide as in showAddMissionGuide but with the leave text; it is the
            // last step of the chain.
            addGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                    .setTarget(rootView.findViewById(R.id.leave_fab))
                    .setScale(1.5)
                    .fitSystemWindows(true)
                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            ((TextView) view.findViewById(R.id.guid_desc)).setText(
                                    getActivity().getResources().getString(R.string.request_coach_leave_add)
                            );
                            ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            // Skip button: hides this guide and marks each listed tour key done,
                            // which also stops the rest of this chain from showing on later loads.
                            view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    addGuide.hide();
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
                            // Relative layout parameters
                            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            view.findViewById(R.id.btn_action_1).setLayoutParams(lps);
                        }
                    })
                    .setDismissOnTouch(false)
                    .build();


            // Target is child 1 of tab 0 in the TabLayout's first child. The casts require the
            // TabLayout's first child and each tab to be LinearLayouts, so a different tab view
            // structure changes what gets highlighted or fails the cast.
            attendanceGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                    .setTarget(((LinearLayout) ((LinearLayout) ((TabLayout) getActivity().findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(0)).getChildAt(1))
                    .setScale(1.5)
                    .fitSystemWindows(true)
                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            ((TextView) view.findViewById(R.id.guid_desc)).setText(
                                    getActivity().getResources().getString(R.string.attendance_rewquest_guid_help)
                            );
                            ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    attendanceGuide.hide();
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


            // Same lookup as the attendance guide, but for tab index 1.
            missionGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                    .setTarget(((LinearLayout) ((LinearLayout) ((TabLayout) getActivity().findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(1)).getChildAt(1))
                    .setScale(1.5)
                    .fitSystemWindows(true)
                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            ((TextView) view.findViewById(R.id.guid_desc)).setText(
                                    getActivity().getResources().getString(R.string.mission_title_guid)
                            );
                            ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    missionGuide.hide();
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

            // Same lookup for tab index 2. Its text is read through the application context's
            // resources instead of the activity's.
            leaveGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                    .setTarget(((LinearLayout) ((LinearLayout) ((TabLayout) getActivity().findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(2)).getChildAt(1))
                    .setScale(1.5)
                    .fitSystemWindows(true)
                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            ((TextView) view.findViewById(R.id.guid_desc)).setText(
                                    DingApplication.getInstance().getAppContext().getResources().getString(R.string.leave_title_guid)
                            );
                            ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    leaveGuide.hide();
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
            // Only the first guide of the chain is shown here; each later one is shown from the
            // click listener of the one before it.
            if (attendanceGuide != null)
                attendanceGuide.show();

            // Step 1 to 2: tapping the attendance guide hides it and shows the mission-tab guide.
            attendanceGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (attendanceGuide != null) {
                        if (attendanceGuide.isShown())
                            attendanceGuide.hide();
                    }
                    if (missionGuide != null) {
                        missionGuide.show();
                    }
                }
            });
            // Step 2 to 3: hides the mission guide and shows the leave-tab guide.
            missionGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (missionGuide != null) {
                        if (missionGuide.isShown()) {
                            missionGuide.hide();
                        }
                    }
                    if (leaveGuide != null) {
                        leaveGuide.show();
                    }
                }
            });
            // Step 3 to 4: hides the leave guide and shows the add-button guide.
            leaveGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leaveGuide != null) {
                        if (leaveGuide.isShown())
                            leaveGuide.hide();
                    }
                    if (addGuide != null) {
                        addGuide.show();
                    }
                }
            });
            // Last step. This replaces the listener that showAddMissionGuide may have set on the
            // same field.
            addGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addGuide != null) {
                        if (addGuide.isShown())
                            addGuide.hide();
                    }
                    // The request tour is marked done only here. Leaving midway, for example when
                    // onPause hides the guides, keeps it pending, so the chain starts over on the
                    // next load.
                    AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);
                }
            });
        }
    }

    private void loadLeaves() {
        // Returns before changing pageNumber when the fragment is detached, because everything
        // below needs the activity.
        if (!isAdded())
            return;
        String token = DingApplication.getInstance().getToken();
        int userNodeId = DingApplication.getInstance().getUserNodeId();

        // Removes any leftover fragment under the dialog's tag, so a dialog left over from an
        // earlier load does not stay on screen when a new one is shown.
        Fragment mView = getActivity().getSupportFragmentManager().findFragmentByTag("MVIEW_SHOW");
        if (mView != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(mView).commit();

        // Incremented before the request, so pageNumber always holds the page being fetched. The
        // callback reads the same field to decide between replacing and appending.
        pageNumber++;
        // Only the first page blocks the screen with the dialog; later pages load quietly while
        // the user scrolls.
        if (pageNumber == 1) {
            // If the dialog is still showing or attached, it is dismissed first and shown again
            // only if it is no longer attached, so one instance is never added twice.
            if (!loadingDialog.isVisible() && !loadingDialog.isAdded()) {
                loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
            } else {
                loadingDialog.dismiss();
                if (!loadingDialog.isAdded()) {
                    loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
                }
            }
        }

        // The page number is sent as a decimal string, together with the token, the user's node id
        // and the current request type.
        ShiftApi.fetchRequestsPage(token, userNodeId, AppHelper.getLastRequestType(), String.valueOf(pageNumber), new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                // Tours are checked after every response, successful or not; each method shows
                // nothing unless its tour key is still pending.
                showRequestGuides();
                if (AppHelper.getLastRequestType().equals("mission")) {
                    showAddMissionGuide();
                }
                try {
                    // The dialog is dismissed before parsing, so a parse failure does not leave it
                    // on screen.
                    loadingDialog.dismiss();
                    if (!isError) {
                        try {
                            // Expects an object like
                            // {"items":[...],"last_page":3,"per_page":10,"total":25}. With
                            // last_page 3: page 1 fills the list, scrolling fetches page 2 and
                            // then page 3, and after page 3 the check 3 >= 3 clears hasMorePages.
                            JSONArray itemArray = new JSONObject(result).getJSONArray("items");
                            lastPage = new JSONObject(result).getInt("last_page");
                            perPage = new JSONObject(result).getInt("per_page");
                            totalLeaves = new JSONObject(result).getInt("total");
                            // check if we are on first page, show leaves in the RecyclerView
                            if (pageNumber == 1) {
                                if (itemArray.length() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    showLeaves(itemArray);
                                } else {
                                    // An empty first page removes the adapter, so rows from before
                                    // a refresh disappear and only the empty message shows.
                                    leaveRecyclerView.setAdapter(null);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else { // we are on page two or greater, add leaves to the list and notify adapter about new addition
                                // Appending relies on leaves and leaveAdapter having been created
                                // by showLeaves for page 1 of the current listing.
                                for (int i = 0; i < itemArray.length(); i++) {
                                    LeaveModel leave = new JsonMapper<LeaveModel>().fromJson(itemArray.getJSONObject(i).toString(), LeaveModel.class);
                                    leaves.add(leave);
                                }
                                // A full data-set change is signalled, so the whole visible list
                                // is rebound instead of only the inserted range.
                                leaveAdapter.notifyDataSetChanged();
                            }
                            loadingPage = false;
                            if (pageNumber >= lastPage)
                                hasMorePages = false;
                        } catch (JSONException e) {
                            // A malformed body stops paging and shows the network message in place
                            // of the list.
                            e.printStackTrace();
                            hasMorePages = false;
                            loadingPage = false;
                            emptyView.setText(getActivity().getResources().getString(R.string.check_net_msg));
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Error text is matched by substring in this order, and the first match
                        // wins. "toserror" restarts the splash screen in a fresh task with a flag
                        // extra. "logout" wipes stored data and returns to the splash screen with
                        // EXIT. "resetnodes" restarts the splash screen in a fresh task. Anything
                        // else shows the network message and toasts the raw text.
                        if (result.contains("toserror")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        } else if (result.contains("logout")) {
                            AppHelper.resetAllData();
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        } else if (result.contains("resetnodes")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            emptyView.setText(getActivity().getResources().getString(R.string.check_net_msg));
                            emptyView.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        }
                        // Every error, including the redirect cases, stops further paging until
                        // the refresh button resets the flags.
                        hasMorePages = false;
                        loadingPage = false;
                    }
                } catch (Exception ex) {
                    hasMorePages = false;
                    loadingPage = false;
                }
            }
        });
    }

    /**
     * Takes the leaves and populate the Recyclerview with entries
     *
     * @param itemsArry the item array that consist of all records to be loaded
     */
    private void showLeaves(JSONArray itemsArry) throws JSONException {
        // Skips the adapter setup when detached; the caller has already hidden the empty view by
        // then.
        if (!isAdded())
            return;
        // A new list replaces the old one, which is how a refresh drops earlier pages.
        leaves = new ArrayList<>();

        for (int i = 0; i < itemsArry.length(); i++) {
            LeaveModel leave = new JsonMapper<LeaveModel>().fromJson(itemsArry.getJSONObject(i).toString(), LeaveModel.class);
            leaves.add(leave);
        }

        leaveAdapter = new LeaveAdapter(leaves);
        leaveRecyclerView.setAdapter(leaveAdapter);
        // The adapter is set before the layout manager, and both are attached only here, on a
        // page-1 result with at least one item.
        leaveRecyclerView.setLayoutManager(leaveLayoutManager);

        // set the scroll listener for autoloading leaves on scrolling down
        leaveRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load; upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) //check for scroll down
                {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    assert mLayoutManager != null;
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();

                    // The list is at its end when the first visible position plus the visible
                    // child count reaches the item count. For example, with first visible 15, 5
                    // children and 20 items, 15 + 5 = 20 >= 20 triggers the next page.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (!loadingPage && hasMorePages) {
                            // About to scroll pass the end of the list, add more items
                            loadingPage = true;
                            loadLeaves();
                        }
                    }
                }
            }
        });

        // open the clicked leave for editing
        ItemClickSupport.attachTo(leaveRecyclerView)
                .setOnItemClickListener(
                        new ItemClickSupport.OnItemClickListener() {
                            @Override
                            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                                // The tapped row's id is passed as a string argument to the edit
                                // screen of whichever host activity is running.
                                long item = leaves.get(position).getId();
                                if (DingApplication.getInstance().isOwner()) {
                                    ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_EDITLEAVE_FRAGMENT, String.valueOf(item));
                                } else {
                                    ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.MANAGE_REQUEST_EDITLEAVE_FRAGMENT, String.valueOf(item));
                                }
                            }
                        }
                );
    }

    /**
     * Fetches fresh user info. On success it stores the raw response under USER_INFO and
     * reschedules alarms; on error it follows the same redirect rules as loadLeaves, without
     * touching the list.
     */
    private void refreshUserInfo() {
        if (!isAdded())
            return;
        // The store is built from the application context and captured by the callback, so the
        // success branch can save data even after the fragment is detached.
        final PreferenceStore store = new PreferenceStore(getActivity().getApplicationContext());
        String lastInfoUpdateTime = store.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        ProfileApi.refreshUserInfo(new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                if (!isError) {
                    // Save user info preference store
                    store.putString(PreferenceKey.USER_INFO.toString(), result);
                    AppHelper.rescheduleAlarms();
                } else {
                    // Only the error branch needs the activity, for intents and toasts, so only it
                    // stops when the fragment is detached.
                    if (!isAdded())
                        return;
                    if (result.contains("toserror")) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("toserror", "true");
                        startActivity(intent);
                    } else if (result.contains("logout")) {
                        AppHelper.resetAllData();
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    } else if (result.contains("resetnodes")) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // LAST_UPDATE_USERINFO holds a millisecond timestamp as a string; a missing or empty value
        // counts as never updated and forces a refresh.
        PreferenceStore store = new PreferenceStore(getActivity().getApplicationContext());
        String lastInfoUpdateTime = store.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        final String token = DingApplication.getInstance().getToken();
        if (lastInfoUpdateTime == null || lastInfoUpdateTime.isEmpty()) {
            refreshUserInfo();
        } else {
            long timeDifference = 0;
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long lastTimeInfoUpdat = Long.parseLong(lastInfoUpdateTime);
            // Elapsed time in seconds. For example, now 1,007,200,000 ms minus a stored
            // 1,000,000,000 ms is 7,200,000 ms, or 7200 s, which reaches the two-hour limit.
            timeDifference = currentTime;
            timeDifference -= lastTimeInfoUpdat;
            timeDifference /= 1000;
            // refresh the user info at most every two hours
            if (timeDifference >= 7200) {
                refreshUserInfo();
            }
        }

        // The root view must be focusable and focused in touch mode to receive key events, or the
        // back-key listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of the back key, so one press triggers one navigation.
                // Returning true consumes it and keeps the default back behaviour from running as
                // well.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // With no activity, the matching host activity is started from the application
                    // context; otherwise the host switches to its list screen (owners) or its
                    // insert-state screen (others).
                    if (getActivity() == null) {
                        if (DingApplication.getInstance().isOwner()) {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        }
                    } else {
                        if (DingApplication.getInstance().isOwner()) {
                            ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_LIST_FRAGMENT, "");
                        } else {
                            ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // Open showcases and the dialog are closed so none stays over the next screen. Hiding does
        // not mark a tour done, so a pending tour shows again on a later load.
        if (attendanceGuide != null && attendanceGuide.isShown()) {
            attendanceGuide.hide();
        }
        if (missionGuide != null && missionGuide.isShown()) {
            missionGuide.hide();
        }
        if (leaveGuide != null && leaveGuide.isShown()) {
            leaveGuide.hide();
        }
        if (addGuide != null && addGuide.isShown()) {
            addGuide.hide();
        }
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
