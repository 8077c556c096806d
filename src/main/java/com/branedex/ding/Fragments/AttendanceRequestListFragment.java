/*
 * Shows a paged list of attendance requests fetched from ShiftApi, with navigation that depends on
 * whether the user is an owner or an employee. loadRequests advances pageNumber and fetches that
 * page. Page 1 rebuilds the list, adapter and listeners through populateList, while later pages
 * are appended to the shared requests list. A scroll listener asks for the next page once the last
 * row comes into view, guarded by isLoading and hasMorePages. The toolbar refresh button and a
 * successful delete restart from page 1 by zeroing pageNumber, and error responses are matched
 * against marker strings that either return to SplashActivity or show the message.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.AttendanceReqModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRequestListFragment extends Fragment {

    /**
     * Declared as LinearLayoutManager but filled with a MyGridLayoutManager in onCreateView; the
     * scroll listener casts the RecyclerView's manager back to LinearLayoutManager to read visible
     * positions.
     */
    LinearLayoutManager layoutManager;
    com.branedex.ding.View.AttendanceRequestAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;

    private LoadingDialog loadingView;

    private TextView emptyText;

    /**
     * Backing list shared with the adapter. It stays null until populateList runs for a non-empty
     * first page, is replaced by a fresh list on each such run, and later pages are appended to it
     * in place.
     */
    List<AttendanceReqModel> requests;

    private tour.guide.showcase.ShowcaseView showcaseView;

    public static final AttendanceRequestListFragment newInstance() {

        return new AttendanceRequestListFragment();

    }


    /**
     * Number of the page last requested. It starts at 0 and loadRequests increments it before
     * fetching, so the first request asks for page 1; resetting it to 0 makes the next load start
     * again from page 1.
     */
    private int pageNumber = 0;

    /**
     * Set true by the scroll listener before a page fetch and cleared by every branch of the fetch
     * callback, so repeated scroll events while a request is in flight do not start another one.
     */
    private boolean isLoading = false;
    /**
     * Cleared by any error response or JSON parse failure, which stops scroll-triggered loads
     * until the refresh button sets it back to true.
     */
    private boolean hasMorePages = true;
    /**
     * Paging totals copied from the last_page, per_page and total fields of each successful
     * response.
     */
    private int lastPage = 0;
    private int perPage = 0;
    private int totalCount = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.request_leavelist_fragment, container, false);


        loadingView = new LoadingDialog();


        com.branedex.ding.util.AppHelper.applyTypefaceRecursive(view);


        emptyText = view.findViewById(R.id.empty_list);

        // This default empty-list text is replaced by the network message on errors; an empty
        // page 1 sets it back.
        emptyText.setText(getActivity().getResources().getString(R.string.norequest_attendance_status_finish));

        recyclerView = view.findViewById(R.id.leave_list);


        // The layout manager is created here but is only attached to the RecyclerView in
        // populateList, once a non-empty first page arrives.
        layoutManager = new MyGridLayoutManager(DingApplication.getInstance().getAppContext());

        layoutManager.setOrientation(RecyclerView.VERTICAL);


        // pageNumber is still 0 at this point, so this first fetch requests page 1.
        loadRequests();


        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.leave_fab);

        // The add button is hidden for owners and shown for everyone else.
        if (DingApplication.getInstance().isOwner()) {

            fab.setVisibility(View.GONE);

        } else {

            fab.setVisibility(View.VISIBLE);

        }

        // Routes by role: owners switch ManagerActivity to the add screen, others ask
        // EmployeeManageActivity for the add-attendance screen, so the hosting activity's type
        // must match the role for the cast to succeed.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (DingApplication.getInstance().isOwner()) {

                    ((ManagerActivity) getActivity()).switchFragment(com.branedex.ding.constants.ManagerScreen.MANAGE_REQUEST_ADDLEAVE_FRAGMENT, "");

                } else {

                    ((EmployeeManageActivity) getActivity()).showScreen(com.branedex.ding.constants.EmployeeManageScreen.MANAGE_REQUEST_ADDATTENDANCE_FRAGMENT, "");

                }

            }
        });


        // The refresh button lives in the activity's toolbar, not in this fragment's layout, so it
        // is looked up through getActivity().
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageButton refreshBtn = (ImageButton) toolbar.findViewById(R.id.refresh_btn);

        refreshBtn.setVisibility(View.VISIBLE);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both resets are needed: pageNumber 0 makes the next fetch page 1, which rebuilds
                // the list, and hasMorePages true re-enables scroll paging after an earlier error.
                hasMorePages = true;
                pageNumber = 0;
                loadRequests();

            }
        });


        rootView = view;

        return view;


    }


    private void showTourGuide() {


        // Called from the network callback, so isAdded() keeps the tour from being built after the
        // fragment has been detached.
        if (isAdded()) {


            // The tour appears only while the request-mission key is still pending; both ways of
            // closing it below mark that key done, so it is not built again on later responses.
            if (com.branedex.ding.util.AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION)) {


                showcaseView = new tour.guide.showcase.ShowcaseView.ShowcaseViewBuilder(getActivity())
                        .setTarget(rootView.findViewById(R.id.leave_fab))
                        .fitSystemWindows(true)
                        .setScale(1.5)
                        .setCustomView(R.layout.custom_showcase_view, new tour.guide.showcase.ShowcaseInflateListener() {

                            @Override
                            public void onViewInflated(View showcaseRoot) {

                                ((TextView) showcaseRoot.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.attendance_rewquest_add_guid_help));
                                ((TextView) showcaseRoot.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());


                                showcaseRoot.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        showcaseView.hide();

                                        // The action button closes the tour and marks a whole set
                                        // of tour keys done at once, not just this screen's key.
                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);

                                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);

                                    }

                                });

                                ((Button) showcaseRoot.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                                // The button gets RelativeLayout params that pin it to the
                                // bottom-right corner of its parent.
                                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


                                showcaseRoot.findViewById(R.id.btn_action_1).setLayoutParams(lps);


                            }

                        })
                        .setDismissOnTouch(false)
                        .build();


                if (showcaseView != null) {

                    showcaseView.show();

                }


                // Touching the overlay itself also closes it, but marks only this screen's tour
                // key done.
                showcaseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (showcaseView != null && showcaseView.isShown()) {
                            showcaseView.hide();
                        }

                        com.branedex.ding.util.AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);

                    }
                });


            }


        }

    }


    /**
     * Fetches the next page into the list. It increments pageNumber before the request and shows
     * the loading dialog only for page 1, leaving later pages to load without it; the callback
     * then either rebuilds or appends, depending on which page was requested.
     */
    private void loadRequests() {


        // Nothing happens when the fragment is not attached, and pageNumber is not advanced in
        // that case.
        if (isAdded()) {


            final String token = DingApplication.getInstance().getToken();

            int userNodeId = DingApplication.getInstance().getUserNodeId();


            pageNumber++;

            // For page 1 the dialog is shown if it is not already up; if it is already visible or
            // added, it is dismissed and shown again only once it is no longer added, which avoids
            // calling show on a dialog that is still added, as after a delete.
            if (pageNumber == 1) {

                if (!loadingView.isVisible() && !loadingView.isAdded()) {
                    loadingView.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");

                } else {
                    loadingView.dismiss();

                    if (!loadingView.isAdded()) {
                        loadingView.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
                    }

                }

            }

            ShiftApi.fetchAttendanceRequestsPage(token, userNodeId, String.valueOf(pageNumber), new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean isError, String response) {


                    // For non-owners the tour check runs on every page response, successful or
                    // not; showTourGuide itself decides whether anything is shown.
                    if (!DingApplication.getInstance().isOwner()) {

                        showTourGuide();

                    }

                    try {

                        // Dismissing first closes the dialog for every outcome, including error
                        // responses and parse failures.
                        loadingView.dismiss();
                        // In this callback, isError == false is the path that parses items. A true
                        // value carries a message string that is matched against the markers
                        // below.
                        if (!isError) {

                            try {

                                JSONArray array = new JSONObject(response).getJSONArray("items");


                                // The response is parsed again for each field, and all three must
                                // be present as integers or the JSONException branch below runs.
                                lastPage = new JSONObject(response).getInt("last_page");
                                perPage = new JSONObject(response).getInt("per_page");
                                totalCount = new JSONObject(response).getInt("total");


                                // Page 1 replaces the list: a non-empty page rebuilds the adapter
                                // through populateList, while an empty page shows the no-request
                                // text and clears the list currently shown.
                                if (pageNumber == 1) {


                                    if (array.length() > 0) {


                                        emptyText.setVisibility(View.GONE);

                                        populateList(array);


                                    } else {

                                        emptyText.setText(getActivity().getResources().getString(R.string.norequest_attendance_status_finish));
                                        emptyText.setVisibility(View.VISIBLE);

                                        requests.clear();
                                        adapter.notifyDataSetChanged();


                                    }


                                } else {


                                    // Later pages are mapped one item at a time with JsonMapper
                                    // and appended to the existing list before the adapter
                                    // redraws; for example, a second page of 10 items after a
                                    // first page of 10 leaves 20 rows.
                                    for (int i = 0; i < array.length(); i++) {


                                        final AttendanceReqModel request = (AttendanceReqModel) new com.branedex.ding.util.JsonMapper<AttendanceReqModel>().fromJson(array.getJSONObject(i).toString(), AttendanceReqModel.class);


                                        requests.add(request);


                                    }

                                    adapter.notifyDataSetChanged();


                                }

                                isLoading = false;


                            } catch (JSONException e) {

                                // A malformed body stops paging and swaps the empty-list text for
                                // the network message, while rows already in the list stay shown.
                                hasMorePages = false;
                                isLoading = false;
                                e.printStackTrace();

                                emptyText.setText(getActivity().getResources().getString(R.string.check_net_msg));
                                emptyText.setVisibility(View.VISIBLE);

                            }

                        } else {
                            // The error markers are checked in this order with contains(), so a
                            // message that holds more than one marker takes the first match.
                            // toserror restarts SplashActivity in a new task with a toserror
                            // extra, logout clears stored data first and passes EXIT, and
                            // resetnodes restarts SplashActivity in a new task with no extra.
                            if (response.contains("toserror")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);

                            } else if (response.contains("logout")) {

                                com.branedex.ding.util.AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);

                            } else if (response.contains("resetnodes")) {

                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);

                            } else {

                                // Any other error puts the network message in the empty-list view
                                // and shows the raw response text as a toast.
                                emptyText.setText(getActivity().getResources().getString(R.string.check_net_msg));
                                emptyText.setVisibility(View.VISIBLE);

                                Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_SHORT).show();

                            }
                            // Every error response, including the ones that navigate away, ends
                            // paging until a refresh.
                            isLoading = false;
                            hasMorePages = false;
                        }

                    } catch (Exception ex) {

                        // Any other exception thrown while handling the response ends up here; it
                        // only resets the flags and stops paging, and no message is shown.
                        hasMorePages = false;
                        isLoading = false;

                    }


                }
            });


        }


    }


    /**
     * Builds a fresh list and adapter from the first page and attaches them to the RecyclerView
     * together with the scroll and click listeners. It runs for each non-empty first page,
     * including reloads after a refresh or a delete.
     */
    private void populateList(final JSONArray array) throws JSONException {


        if (isAdded()) {


            requests = new ArrayList<AttendanceReqModel>();
            for (int i = 0; i < array.length(); i++) {


                final AttendanceReqModel request = (AttendanceReqModel) new com.branedex.ding.util.JsonMapper<AttendanceReqModel>().fromJson(array.getJSONObject(i).toString(), AttendanceReqModel.class);


                requests.add(request);


            }


            // The check callback deletes the request at that position; an unchecked event does
            // nothing.
            adapter = new com.branedex.ding.View.AttendanceRequestAdapter(requests, getActivity().getApplicationContext(), new com.branedex.ding.View.OnItemCheckListener() {
                @Override
                public void onItemChecked(int position, boolean isChecked) {


                    if (isChecked) {


                        // The id is read from the current list when the callback fires, so the
                        // position must still match the adapter's data.
                        long request_id = requests.get(position).getId();

                        final String token = DingApplication.getInstance().getToken();

                        int userNodeId = DingApplication.getInstance().getUserNodeId();


                        // The dialog shown for the delete is left open on success for
                        // loadRequests, which already handles a dialog that is still added on page
                        // 1.
                        if (!loadingView.isAdded()) {
                            loadingView.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
                        }


                        ShiftApi.deleteAttendanceRequest(token, userNodeId, request_id, new RegisterCallback() {
                            @Override
                            public void onRegisterResultListener(boolean isError, String response) {

                                try {


                                    if (!isError) {

                                        // A successful delete reloads from page 1, so the rebuilt
                                        // list no longer contains the removed item.
                                        pageNumber = 0;
                                        loadRequests();


                                    } else {

                                        // On failure the dialog is closed here, and the same
                                        // marker strings as in the page fetch decide between
                                        // returning to SplashActivity and showing a toast.
                                        loadingView.dismiss();
                                        if (response.contains("toserror")) {
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("toserror", "true");
                                            startActivity(intent);

                                        } else if (response.contains("logout")) {

                                            com.branedex.ding.util.AppHelper.resetAllData();
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("EXIT", true);
                                            startActivity(intent);

                                        } else if (response.contains("resetnodes")) {

                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK);

                                            startActivity(intent);

                                        } else {

                                            Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_SHORT).show();

                                        }

                                    }


                                } catch (Exception ex) {

                                    loadingView.dismiss();

                                }

                            }
                        });


                    }


                }
            });


            recyclerView.setAdapter(adapter);


            recyclerView.setLayoutManager(layoutManager);


            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

                    // Only downward scrolling can trigger a load.
                    if (dy > 0) {

                        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        assert layoutManager != null;

                        // The visible child count plus the first visible position reaching the
                        // item count means the last row is on screen. For example, 4 visible rows
                        // starting at position 6 in a 10-item list give 6 + 4 = 10 and trigger a
                        // load, while starting at 5 gives 9 and does not.
                        final int visibleItemCount = layoutManager.getChildCount();
                        final int totalItemCount = layoutManager.getItemCount();
                        final int pastVisibleItemCount = layoutManager.findFirstVisibleItemPosition();


                        // Load the next page once the end of the list is reached
                        if (visibleItemCount + pastVisibleItemCount >= totalItemCount) {

                            // isLoading is set before the call so that further scroll events
                            // during the fetch are ignored until the callback clears it.
                            if (!isLoading && hasMorePages) {
                                isLoading = true;
                                loadRequests();
                            }

                        }
                    }
                }
            };


            recyclerView.addOnScrollListener(onScrollListener);


            // A tapped row's request is serialized to JSON and passed as the screen argument:
            // owners get the edit screen and everyone else gets the view screen.
            ItemClickSupport.attachTo(recyclerView)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClick(final RecyclerView recyclerView, final int position, final View v) {


                            final AttendanceReqModel request = requests.get(position);

                            if (DingApplication.getInstance().isOwner()) {

                                ((ManagerActivity) getActivity()).switchFragment(com.branedex.ding.constants.ManagerScreen.MANAGE_REQUEST_EDITATTENDANCE_FRAGMENT, new com.branedex.ding.util.JsonMapper().toJson(request));

                            } else if (!DingApplication.getInstance().isOwner()) {

                                ((EmployeeManageActivity) getActivity()).showScreen(com.branedex.ding.constants.EmployeeManageScreen.MANAGE_REQUEST_VIEWATTENDANCE_FRAGMENT, new com.branedex.ding.util.JsonMapper().toJson(request));

                            }


                        }


                    });


        }


    }


    @Override
    public void onResume() {
        super.onResume();

        // The root view has to be focusable and focused to receive key events, which is how this
        // fragment intercepts the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {


                // Back is handled on key release. Without an activity, the role's main activity is
                // started from the application context; otherwise owners return to the manage list
                // and employees to the insert-state screen. Returning true consumes the event so
                // the default back behaviour does not run as well.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                    if (getActivity() == null) {


                        if (DingApplication.getInstance().isOwner()) {

                            final Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(intent);

                        } else {

                            final Intent intent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(intent);

                        }


                    } else if (DingApplication.getInstance().isOwner()) {


                        ((ManagerActivity) getActivity()).switchFragment(com.branedex.ding.constants.ManagerScreen.MANAGE_LIST_FRAGMENT, "");


                    } else {


                        ((EmployeeManageActivity) getActivity()).showScreen(com.branedex.ding.constants.EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");


                    }


                    return true;
                }


                return false;
            }
        });


    }


    @Override
    public void onPause() {

        // Any open tour overlay and loading dialog are closed when the fragment pauses.
        if (showcaseView != null && showcaseView.isShown()) {
            showcaseView.hide();
        }


        if (loadingView != null && loadingView.isVisible()) {
            loadingView.dismiss();
        }

        super.onPause();

    }


}
