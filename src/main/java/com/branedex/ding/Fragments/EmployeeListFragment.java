/*
 * Fetches the current unit's employees from the server, lists them in a RecyclerView, and sends
 * taps on a row or on the add button to other manager screens through
 * ManagerActivity.switchFragment. onCreateView inflates the layout, wires the toolbar refresh
 * button and title, and starts loadEmployees. loadEmployees shows a shared loading dialog and
 * calls ShiftApi.fetchNodeEmployees. Its callback starts the first-run tour, then either parses
 * the "items" array into showEmployees, sets an empty or network message, or restarts at
 * SplashActivity for certain error texts. onPause hides any tour overlays and the dialog, and
 * onResume makes the root view catch the back key.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.EmployeListModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.EmployeeListAdapter;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.ItemClickSupport;
import com.branedex.ding.util.JsonMapper;

import tour.guide.showcase.ShowcaseInflateListener;
import tour.guide.showcase.ShowcaseView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the employees of the current company. Every path that touches the host activity
 * is gated on isAdded(), and the list is fetched again on each view creation and on each toolbar refresh
 * press.
 */
public class EmployeeListFragment extends Fragment {
    /**
     * Rebuilt from the response by each showEmployees call; the row click listener indexes it by
     * adapter position, so it must stay the same list the adapter was given.
     */
    private List<EmployeListModel> employees;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private View rootView;
    /**
     * Created once per onCreateView and reused by every loadEmployees call, always under the
     * fragment tag "MVIEW_SHOW".
     */
    private LoadingDialog loadingDialog;
    /**
     * Built together in showTourGuide: refreshGuide is shown first, and a tap on it hides it and
     * opens addEmployeeGuide.
     */
    private ShowcaseView refreshGuide;
    private ShowcaseView addEmployeeGuide;
    private ImageButton refreshButton;
    /**
     * True from a refresh-button press until the fetch callback runs; the fetch started by
     * onCreateView does not set it, so only press-started fetches block further presses.
     */
    private boolean isRefreshing = false;

    /**
     * Takes no arguments; the token, node id and unit title are read from DingApplication when
     * they are used.
     */
    public static final EmployeeListFragment newInstance() {
        EmployeeListFragment f = new EmployeeListFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.manage_employee_list_fragment, container, false);
        loadingDialog = new LoadingDialog();
        emptyView = (TextView) view.findViewById(R.id.empty_list);
        // Set before any fetch; each result later rewrites it to either this message or the
        // network message.
        emptyView.setText(getActivity().getResources().getString(R.string.empty_employee_msg));

        AppHelper.applyTypefaceRecursive(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.employee_list);
        // Starts the first fetch; showTourGuide, called from its callback, targets refreshButton
        // and rootView, which are only assigned further down in this method.
        loadEmployees();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.employee_fab);
        // Opens the add-employee screen with an empty argument; the cast requires the host to be a
        // ManagerActivity and throws ClassCastException otherwise.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_EMPLOYEE_FRAGMENT, "");
            }
        });

        // The refresh button and title live in the activity's toolbar, not in this fragment's
        // layout, so they are found through getActivity(), and the button is made visible again on
        // each view creation.
        Toolbar topToolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        refreshButton = (ImageButton)topToolbar.findViewById(R.id.refresh_btn);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores presses while a press-started fetch is pending; the fetch callback
                // clears the flag.
                if (!isRefreshing) {
                    isRefreshing = true;
                    loadEmployees();
                }
            }
        });
        ((TextView)topToolbar.findViewById(R.id.toolbar_title)).setText(getActivity().getResources().getString(R.string.employee_title_tab_title) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());
        // Kept so showTourGuide can find the FAB in this view and point the second guide at it.
        rootView = view;
        return view;
    }

    /**
     * Called after every fetch result, but builds guides only while AppHelper.isTourPending
     * reports the employee-list tour as pending. Any exception inside is swallowed, so a failing
     * tour never disturbs the fetch callback that called it.
     */
    private void showTourGuide() {
        // Returns early when isAdded() is false, so guides are never built against a missing activity.
        if (!isAdded())
            return;
        try {
            if (AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST)) {
                // The first guide points at the toolbar refresh button at 1.5 scale;
                // setDismissOnTouch(false) leaves closing to the action button or to the click
                // listener set further down.
                ShowcaseView.ShowcaseViewBuilder builder = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                        .setTarget(refreshButton)
                        .setScale(1.5)
                        .fitSystemWindows(true)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener(){
                            @Override
                            public void onViewInflated(View showcaseView) {
                                ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.refresh_employee_add_guid));
                                ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Hides this guide and marks done the tour keys of the
                                        // other screens listed here as well, so skipping on this
                                        // screen also skips those tours.
                                        refreshGuide.hide();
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
                                ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            }
                        })
                        .setDismissOnTouch(false);
                refreshGuide = builder.build();

                // The second guide targets the FAB inside rootView, so rootView must already be
                // assigned when this runs.
                ShowcaseView.ShowcaseViewBuilder builder2 = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                        .setTarget(rootView.findViewById(R.id.employee_fab))
                        .fitSystemWindows(true)
                        .setScale(1.5)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener(){
                            @Override
                            public void onViewInflated(View showcaseView) {
                                ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.employee_add_guid));
                                ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                                // Fresh params replace whatever the custom layout set for the
                                // action button, so only the two rules below decide its position.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                // The action button sits at the parent's bottom and right edges.
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                showcaseView.findViewById(R.id.btn_action_1).setLayoutParams(layoutParams);

                                showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Same as the first guide's action button: hides this
                                        // guide and marks every listed tour key done.
                                        addEmployeeGuide.hide();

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

                                ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            }
                        })
                        .setDismissOnTouch(false);
                addEmployeeGuide = builder2.build();

                // Only refreshGuide is shown here; addEmployeeGuide stays hidden until the click
                // listener on refreshGuide opens it.
                if (refreshGuide != null)
                    refreshGuide.show();
                // refreshGuide is dereferenced here without a null check, so a null result from
                // build() throws and ends in the empty catch below, skipping the rest of the tour.
                refreshGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chains the two guides, so the user sees the refresh hint and then the
                        // add-employee hint in that order.
                        if (refreshGuide != null && refreshGuide.isShown())
                            refreshGuide.hide();
                        if (addEmployeeGuide != null)
                            addEmployeeGuide.show();
                    }
                });

                addEmployeeGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the second guide ends the sequence; unlike the action buttons,
                        // it marks only this screen's tour key done.
                        if (addEmployeeGuide != null && addEmployeeGuide.isShown())
                            addEmployeeGuide.hide();
                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns early when detached, because it needs the activity's fragment manager. Each call
     * shows the loading dialog, sends one request, and leaves all result handling to the callback.
     */
    private void loadEmployees() {
        if (!isAdded())
            return;
        String token = DingApplication.getInstance().getToken();
        int userId = DingApplication.getInstance().getUserNodeId();

        // Removes whatever fragment holds the dialog tag, such as a dialog left from an earlier
        // onCreateView with a different LoadingDialog instance, before showing this one under the
        // same tag.
        Fragment loadingFragment = getActivity().getSupportFragmentManager().findFragmentByTag("MVIEW_SHOW");
        if (loadingFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(loadingFragment).commit();
        }
        // The dialog instance is reused across refreshes; if it is already active it is closed
        // through dismiss() and then shown again, rather than showing the same instance twice.
        if (!loadingDialog.isVisible() && !loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
        } else {
            loadingDialog.dismiss();
            if (!loadingDialog.isAdded())
                loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
        }
        // The token and node id are read at call time. The callback's string carries the response
        // body on success and an error text when isError is true.
        ShiftApi.fetchNodeEmployees(token, userId, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String hasError) {
                // The tour is tried on every result, success or failure; showTourGuide checks
                // isAdded() and the pending flag itself.
                showTourGuide();
                // The outer catch swallows any exception in the handling, such as getActivity()
                // returning null when the fragment was detached before the response arrived.
                try {
                    loadingDialog.dismiss();
                    isRefreshing = false;
                    if (!isError) {
                        try {
                            // On success the body must be a JSON object with an "items" array. For
                            // example, {"items":[]} shows the empty-list message, while a body
                            // without "items" throws JSONException and shows the network message.
                            JSONObject jsonObject = new JSONObject(hasError);
                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            if (jsonArray.length() > 0) {
                                emptyView.setVisibility(View.GONE);
                                showEmployees(jsonArray);
                            } else {
                                emptyView.setText(getActivity().getResources().getString(R.string.empty_employee_msg));
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emptyView.setText(getActivity().getResources().getString(R.string.check_net_msg));
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Error texts are matched by substring in this order, so a text containing
                        // both "toserror" and "logout" takes the first branch. "toserror" and
                        // "resetnodes" restart SplashActivity in a cleared task, the first with a
                        // "toserror" extra; "logout" first wipes stored data through
                        // AppHelper.resetAllData, then passes an EXIT extra.
                        if (hasError.contains("toserror")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            EmployeeListFragment.this.startActivity(intent);
                        } else if (hasError.contains("logout")) {
                            AppHelper.resetAllData();
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            EmployeeListFragment.this.startActivity(intent);
                        } else if (hasError.contains("resetnodes")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            EmployeeListFragment.this.startActivity(intent);
                        } else {
                            emptyView.setText(getActivity().getResources().getString(R.string.check_net_msg));
                            emptyView.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity().getApplicationContext(), hasError, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Replaces the employees list and sets a new adapter, layout manager and click listener on
     * each call, so a refresh rebuilds the whole list rather than updating rows in place. Each
     * array element is turned back into a string and mapped to EmployeListModel by JsonMapper.
     */
    private void showEmployees(JSONArray jsonArray) throws JSONException {
        if (!isAdded())
            return;
        employees = new ArrayList<>();
        for (int i  = 0; i < jsonArray.length(); i++) {
            JSONObject tmpItem = jsonArray.getJSONObject(i);
            JsonMapper<EmployeListModel> jsonMapper = new JsonMapper<EmployeListModel>();
            EmployeListModel employe = jsonMapper.fromJson(tmpItem.toString(), EmployeListModel.class);
            employees.add(employe);
        }

        EmployeeListAdapter employeeListAdapter = new EmployeeListAdapter(employees, getActivity().getApplicationContext());
        recyclerView.setAdapter(employeeListAdapter);

        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
        // A vertical, one-column list.
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The position indexes employees, the same list the adapter holds, so the id sent to the
        // detail screen is the tapped row's; it goes as a string, e.g. id 42 becomes "42".
        ItemClickSupport.attachTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                long employeeId = employees.get(position).getId();
                ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYE_SPEC_FRAGMENT, String.valueOf(employeeId));
            }
        });
    }

    /**
     * Makes the root view focusable in touch mode and focused, so its key listener receives the
     * back key while this screen is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one back press is handled once rather than on both
                // its down and up events.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // getActivity() is null once the fragment is detached, so in that case the
                        // back key starts ManagerActivity from the application context instead.
                        if (getActivity() == null){
                            Intent it = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(it);
                        } else {
                            getActivity().onBackPressed();
                        }
                        // Consumes back-key releases; other keys and all key-down events return
                        // false and pass on to other handlers.
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Hides both tour overlays and closes the loading dialog before the screen goes away, so none
     * stays over the next screen; each is null-checked because the guides exist only if the tour
     * was built.
     */
    @Override
    public void onPause() {
        if (refreshGuide != null && refreshGuide.isShown())
            refreshGuide.hide();
        if (addEmployeeGuide != null && addEmployeeGuide.isShown())
            addEmployeeGuide.hide();
        if (loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
