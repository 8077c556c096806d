/*
 * Shows the live list of employees for the current user node, fetched from the server, with
 * pull-to-refresh and a toolbar refresh button. Every load is gated by the unit's remaining days:
 * zero or fewer shows an expiry dialog instead. loadEmployees shows a loading dialog and calls
 * ShiftApi.fetchLiveList; on success it parses the "items" array into the shared employees and
 * photoUrls lists. showEmployees then binds the adapter, routes row taps to a details screen in
 * the hosting activity, prunes the cache directory and starts the first-run guide once. The
 * refreshing flag blocks a second user refresh while a fetch is pending, and guideShown limits the
 * guide chain to one run per fragment instance.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.EmplyeeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.EmployeeAdapter;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.ItemClickSupport;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import tour.guide.showcase.ShowcaseInflateListener;
import tour.guide.showcase.ShowcaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageListFragment extends Fragment {

    /**
     * Returns a fresh instance with no arguments; all state is built later in onCreateView, so
     * nothing needs to be passed in.
     */
    public static final ManageListFragment newInstance() {
        ManageListFragment f = new ManageListFragment();
        return f;
    }

    /**
     * Belongs to the hosting activity's layout, not this fragment's view. It is looked up in
     * onCreateView and reused by showGuides to target the refresh and drawer-toggle buttons, so
     * onCreateView must run before showGuides.
     */
    private Toolbar toolbar;


    private RecyclerView recyclerView;
    private TextView emptyText;
    private EmployeeAdapter adapter;
    /**
     * Shared by loadEmployees (cleared and refilled in place), the adapter, the row click listener
     * (indexed by adapter position) and the guide chain (checks its size). Because the same list
     * object is handed to each new adapter, adapter positions and list indexes always line up.
     */
    private List<EmplyeeModel> employees = new ArrayList<>();
    /**
     * The three overlays form one chain: refresh button first, then drawer toggle, then list. Each
     * is built in showGuides and hidden in onPause if still on screen.
     */
    private ShowcaseView refreshGuide;
    private ShowcaseView drawerGuide;
    private ShowcaseView listGuide;
    /**
     * Created once per view. It is shown under the fragment tag "MVIEW_SHOW", which loadEmployees
     * also uses to find and remove a leftover copy.
     */
    private LoadingDialog loadingDialog;


    /**
     * Rebuilt on every successful response with one URL per employee that has a non-empty photo
     * key. It is read only by cleanUnusedCache, which runs only after a successful non-empty
     * parse, so the list is set by then.
     */
    private List<String> photoUrls;
    /**
     * The cache file names to keep. The list is rebuilt from photoUrls on each cleanup pass.
     */
    private List<String> cacheFileNames;

    /**
     * Once set, later successful loads skip showGuides for this fragment instance. showGuides
     * still checks the stored tour key on its own.
     */
    private boolean guideShown = false;
    /**
     * Set to true before a refresh triggered by the swipe or the button, and reset in the fetch
     * callback on both the error path and the success path. The initial load in onCreateView calls
     * loadEmployees without setting it.
     */
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and return the layout
        View view = inflater.inflate(R.layout.manage_list_fragment, container, false);
        // Applies the app typeface to every view in the inflated tree before any text is set.
        AppHelper.applyTypefaceRecursive(view);
        Log.d("ContextStatus", "ManageListFragment");

        loadingDialog = new LoadingDialog();
        emptyText=(TextView) view.findViewById(R.id.empty_list);
        // Stays visible until a response with at least one item hides it.
        emptyText.setVisibility(View.VISIBLE);
        recyclerView=(RecyclerView) view.findViewById(R.id.employee_list);
        if (DingApplication.getInstance().isOwner() && !AppHelper.isTelegramEnabled()){
            new PreferenceStore(getActivity().getApplicationContext());
        }
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.employee_list_swipe_refresh);
        // Check to see whether the animation is showing, if so stop it
        if (swipeRefreshLayout.isRefreshing()) {
            // A recreated view can still report a spinner as running; it is cleared so only the
            // loading dialog shows progress.
            swipeRefreshLayout.setRefreshing(false);
        }
        // Reload the list on pull to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because loadEmployees shows its own loading
                // dialog.
                swipeRefreshLayout.setRefreshing(false);
                // With 0 days left, for example, this opens the expiry dialog and no fetch starts.
                if (AppHelper.getRemainingDays() <= 0){
                    showExpireDialog();
                }else {
                    // Ignores the gesture while a user-triggered fetch is still pending, so
                    // repeated pulls don't queue duplicate requests.
                    if (refreshing == false){
                        refreshing = true;
                        loadEmployees();
                    }
                }
            }
        });
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Refresh button
        ImageButton refreshBtn = (ImageButton)toolbar.findViewById(R.id.refresh_btn);
        // The refresh button lives in the activity's toolbar, so this screen makes it visible and
        // attaches its own handler, which follows the same rules as the swipe gesture.
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppHelper.getRemainingDays() <= 0){
                    showExpireDialog();
                }else {
                    if (refreshing == false){
                        refreshing = true;
                        loadEmployees();
                    }
                }
            }
        });
        TextView toolBarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // The title takes two lines: the status title, then the platform line separator, then the
        // unit title.
        toolBarTitle.setText(getActivity().getResources().getString(R.string.online_status_title)+ System.getProperty("line.separator")+
                DingApplication.getInstance().getUnitTitle());
        // The first load uses the same expiry gate as the refresh paths.
        if (AppHelper.getRemainingDays() <= 0){
            showExpireDialog();
        }else {
            loadEmployees();
        }
        return view;
    }


    /**
     * Builds the drawer and refresh overlays only while the manager tour key is pending, and shows
     * the refresh one first. Tapping the refresh overlay hides it and shows the drawer overlay.
     * Tapping the drawer overlay builds and shows the list overlay. Dismiss on touch is turned off
     * for each overlay, so the click listeners set here drive every step.
     */
    private void showGuides() {
        if (!isAdded()){
            return;
        }
        if (AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_MANAGER)){
            // Built now but not shown until the refresh overlay is tapped.
            drawerGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                    .setTarget(toolbar.findViewById(R.id.toggle_drawer))
                    .fitSystemWindows(true)
                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            ((TextView) view.findViewById(R.id.guid_desc)).setText(
                                    DingApplication.getInstance().getAppContext().getResources().getString(R.string.drawermenu_live_guid));
                            ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            // The action button hides the overlay and records each listed tour key
                            // as done. This ends the tour on this screen and on the screens those
                            // keys name.
                            view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    drawerGuide.hide();
                                    // Update Preferences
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

            refreshGuide =  new ShowcaseView.ShowcaseViewBuilder(getActivity())
                    .setTarget(toolbar.findViewById(R.id.refresh_btn))
                    .fitSystemWindows(true)
                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            ((TextView) view.findViewById(R.id.guid_desc)).setText(
                                    DingApplication.getInstance().getAppContext().getResources().getString(R.string.refresh_live_guid));
                            ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    refreshGuide.hide();
                                    // Update Preferences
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
            if (refreshGuide != null) {
                // The refresh overlay is the first step the user sees.
                refreshGuide.show();
            }
            // A tap on the overlay body, rather than its action button, advances to the drawer
            // overlay without recording any tour key.
            refreshGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (refreshGuide != null && refreshGuide.isShown()){
                        refreshGuide.hide();
                    }
                    if (drawerGuide != null) {
                        drawerGuide.show();
                    }
                }
            });
            // A tap on the drawer overlay body hides it and then builds the list overlay. Building
            // it here, not up front, lets it target whatever row exists at the time of the tap.
            drawerGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawerGuide != null && drawerGuide.isShown()){
                        drawerGuide.hide();
                    }
                    // Show the list guide next
                    if (employees != null && employees.size() > 0){
                        // Returns null when position 0 is not laid out yet. In that case listGuide
                        // keeps its previous value, null on the first pass, and the check below
                        // ends the chain.
                        EmployeeAdapter.EmployeeViewHolder holder = (EmployeeAdapter.EmployeeViewHolder)recyclerView.findViewHolderForAdapterPosition(0);
                        if (holder != null){
                            listGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                                    .setTarget(holder.itemView)
                                    .fitSystemWindows(true)
                                    .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                        @Override
                                        public void onViewInflated(View viewShowcase) {
                                            ((TextView) viewShowcase.findViewById(R.id.guid_desc)).setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.list_live_guid));
                                            ((TextView) viewShowcase.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                            viewShowcase.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    listGuide.hide();
                                                    // Update Preferences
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
                                            ((Button) viewShowcase.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                        }
                                    })
                                    .setDismissOnTouch(false)
                                    .build();
                        }
                    }else {
                        // With no employees, the overlay targets the whole list view instead of a
                        // row.
                        listGuide = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                                .setTarget(recyclerView)
                                .fitSystemWindows(true)
                                .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                    @Override
                                    public void onViewInflated(View viewShowcase) {
                                        ((TextView) viewShowcase.findViewById(R.id.guid_desc)).setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.list_live_guid));
                                        ((TextView) viewShowcase.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                        viewShowcase.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                listGuide.hide();
                                                // Update Preferences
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
                                        ((Button) viewShowcase.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                    }
                                })
                                .setDismissOnTouch(false)
                                .build();
                    }
                    if (listGuide == null) {
                        return;
                    }
                    listGuide.show();
                    // A tap on the list overlay body records only the manager key. That is the key
                    // showGuides checks, so the chain won't start again.
                    listGuide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listGuide != null && listGuide.isShown()){
                                listGuide.hide();
                            }
                            // Update Preferences
                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                        }
                    });
                }
            });

        }
    }

    /**
     * Fetches the live list for the user's node and fills the screen. Every step needs
     * getActivity(), hence the isAdded guard. A negative node id skips the request and shows the
     * empty message.
     */
    private void loadEmployees(){
        if (!isAdded()){
            return;
        }
        String token = DingApplication.getInstance().getToken();
        int userNodeId = DingApplication.getInstance().getUserNodeId();
        // A node id of -1, for example, falls to the else branch: no request, just the empty-list
        // text.
        if (userNodeId >=0){
            // Removes any fragment still registered under the loading dialog's tag so an old
            // dialog doesn't stay stacked under the new one. The commit is scheduled, not run at
            // once.
            Fragment aFragment = getActivity().getSupportFragmentManager().findFragmentByTag("MVIEW_SHOW");
            if (aFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(aFragment)
                        .commit();
            }
            // A visible dialog is dismissed and shown again if it is no longer added. A hidden
            // dialog is shown only when it isn't added; one that is added but not visible is left
            // alone.
            if (loadingDialog != null && loadingDialog.isVisible()){
                loadingDialog.dismiss();
                if (!loadingDialog.isAdded()){
                    loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
                }
            }else if (loadingDialog != null && !loadingDialog.isVisible() && !loadingDialog.isAdded()){
                loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
            }
            // The callback gets an error flag and a message: error text when the flag is set, the
            // JSON body otherwise.
            ShiftApi.fetchLiveList(token, userNodeId, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean error, String message) {
                    // Any exception thrown while handling the result, such as from getActivity()
                    // returning null after the fragment detaches, is caught and nothing is done
                    // with it.
                    try {
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        // Reset before branching so that both an error and a success allow the
                        // next refresh.
                        refreshing = false;
                        if(error){
                            // Only the text changes here; the empty view keeps whatever visibility
                            // it had.
                            emptyText.setText(getActivity().getResources().getString(R.string.check_net_msg));
                            // The message is matched by substring in this order: "toserror", then
                            // "logout", then "resetnodes", then any other text, which is shown as
                            // a toast. A message containing both "toserror" and "logout" takes
                            // only the first branch.
                            if (message.contains("toserror")){
                                Intent mIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh
                                // task, removing the current activity stack. The extra tells it
                                // which case caused the restart.
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mIntent.putExtra("toserror", "true");
                                startActivity(mIntent);
                            }else if(message.contains("logout")){
                                // Local data is reset before the splash screen starts with the
                                // EXIT extra.
                                AppHelper.resetAllData();
                                Intent mIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mIntent.putExtra("EXIT", true);
                                startActivity(mIntent);
                            }else if(message.contains("resetnodes")){
                                Intent mIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mIntent);
                            }else {
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            JSONArray jArray=null;
                            try {
                                // Replaced before parsing, so a JSON failure leaves it empty or
                                // holding only the URLs read before the failure.
                                photoUrls = new ArrayList<>();
                                JSONObject result = new JSONObject(message);
                                // Throws JSONException when "items" is missing or not an array.
                                // The catch below then leaves the employees list and the adapter
                                // as they were.
                                jArray = result.getJSONArray("items");
                                // Only a non-empty array clears and refills employees. An empty
                                // array keeps the previous employees in memory and on screen
                                // behind the empty-list text.
                                if(jArray.length() > 0){
                                    emptyText.setVisibility(View.GONE);
                                    employees.clear();
                                    for(int i=0;i < jArray.length(); i++){
                                        JSONObject c = jArray.getJSONObject(i);
                                        // Each item is turned back into a string and mapped onto
                                        // an EmplyeeModel.
                                        JsonMapper<EmplyeeModel> jsonMapper = new JsonMapper<>();
                                        EmplyeeModel bean = jsonMapper.fromJson(c.toString(), EmplyeeModel.class);
                                        employees.add(bean);
                                        // For a non-empty photo key, the URL is the first API base
                                        // URL followed by the photo item URL constant formatted
                                        // with that key. A null or empty key adds no URL.
                                        if (bean.getTelegram_photo_key() != null &&
                                                !bean.getTelegram_photo_key().isEmpty()){
                                            // Remember the photo url for cache cleanup
                                            String photoPath = DingApplication.getInstance()
                                                    .getApiUrl(0)+String.format(AppConstants.TELEGRAM_PHOTO_ITEM_URL, bean.getTelegram_photo_key());
                                            photoUrls.add(photoPath);
                                        }
                                    }
                                    // Called only on the non-empty path, after the list is fully
                                    // refilled.
                                    showEmployees();
                                } else {
                                    emptyText.setText(getActivity().getResources().getString(R.string.empty_list));
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
        }else {
            // Shown without any network call when the user has no valid node.
            emptyText.setText(getActivity().getResources().getString(R.string.empty_list));
            emptyText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call builds a new adapter and layout manager and attaches click support again. A
     * refresh therefore rebinds the whole list instead of notifying the old adapter.
     */
    private void showEmployees() {
        if (!isAdded()){
            return;
        }
        // loadEmployees calls this only after adding at least one item, so the else branch runs
        // only when another path calls it with an empty list.
        if (employees.size() > 0) {
            emptyText.setVisibility(View.GONE);
            // Create the adapter to converts the array to views
            adapter = new EmployeeAdapter(employees, getActivity().getApplicationContext());
            // Attach the adapter to the RecyclerView
            recyclerView.setAdapter(adapter);
            // Set layout manager to position the items
            MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            ItemClickSupport.attachTo(recyclerView)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView parent, int position, View view) {
                            // Open the employee's live details
                            String employeeId = String.valueOf(employees.get(position).getId());
                            // Owners are hosted by ManagerActivity and everyone else by
                            // EmployeeManageActivity. The cast assumes the matching host; any
                            // other host throws ClassCastException.
                            if (DingApplication.getInstance().isOwner()){
                                ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_LIVE_DETAILES_FRAGMENT, employeeId);
                            }else {
                                ((EmployeeManageActivity)getActivity()).showScreen(EmployeeManageScreen.MANAGE_LIVE_DETAILES_FRAGMENT, employeeId);
                            }
                        }
                    });
            // Runs after the list is bound, using the photoUrls collected from the same response.
            cleanUnusedCache();
            // Both branches start the guide only once per instance; showGuides then decides by the
            // stored tour key.
            if (guideShown == false){
                guideShown = true;
                showGuides();
            }
        }else {
            emptyText.setVisibility(View.VISIBLE);
            if (guideShown == false){
                guideShown = true;
                showGuides();
            }
        }
    }

    /**
     * Keeps the cache files of the current photos and deletes every other regular file directly in
     * the app cache directory. For example, with two photo URLs where only one is in the disk
     * cache, under a file named "a", the kept set is {a} and every other top-level file is
     * deleted. Subdirectories and their contents are skipped by the isFile check.
     */
    private void cleanUnusedCache() {
        // Clean unused cache files
        cacheFileNames = new ArrayList<>();
        for (int i = 0; i < photoUrls.size(); i++) {
            // Each current photo URL is mapped to its file in the image loader's disk cache. The
            // resulting names are the ones kept; a photo not cached yet has no file to keep.
            File cacheFile = DiskCacheUtils.findInCache(photoUrls.get(i),
                    (DingApplication.getInstance().getImageLoader().getDiskCache()));
            if (cacheFile != null)
                cacheFileNames.add(cacheFile.getName());
        }
        // This is the app's private cache directory from the activity context.
        File photoCacheFolder = getActivity().getCacheDir();
        if (photoCacheFolder != null && photoCacheFolder.isDirectory()) {
            // Delete cache files that belong to none of the current photos
            File[] filesInCache = photoCacheFolder.listFiles();
            for (int cacheIndex = 0; cacheIndex < filesInCache.length; cacheIndex++) {
                // Only plain files are checked against the kept names; directories are never
                // deleted here.
                if (filesInCache[cacheIndex].isFile()) {
                    if (!cacheFileNames.contains(filesInCache[cacheIndex].getName())) {
                        filesInCache[cacheIndex].delete();
                    }
                }
            }
        }
    }


    /**
     * Shows a one-button dialog with the unit's expiry message. Nothing is fetched while it is
     * open, and dismissing it does nothing else.
     */
    private void showExpireDialog(){
        if (!isAdded()){
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        // The title bar is removed so the custom layout fills the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.employe_message_dialog);
        // Put it here so we can dismiss in inner Views
        AppCompatButton cancelButton = (AppCompatButton) dialog.findViewById(R.id.ok_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView message = (TextView) dialog.findViewById(R.id.message_txt);
        // The message string is a format pattern that gets the unit title filled in.
        message.setText(String.format(getActivity().getResources().getString(R.string.unit_expire_message),
                DingApplication.getInstance().getUnitTitle()));


        // The typeface is applied to the whole decor tree, so the title and button text match the
        // rest of the app.
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        // Show dialog
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window's current attributes are copied so only width and height change. They are
        // applied after show(), with the width matching the parent and the height wrapping the
        // content.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Change dialog width here !
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or its key listener would not receive the
        // back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled and consumed. The press and all
                // other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // With no activity attached, the app context starts the home activity for the
                    // user's role: the manager screen for owners, the employee screen for others.
                    if (getActivity() == null){
                        if (DingApplication.getInstance().isOwner()) {
                            Intent mIntent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(mIntent);
                        }else {
                            Intent mIntent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(mIntent);
                        }
                    }else {
                        // With an activity attached, the back key goes through the activity's
                        // normal back handling.
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides any overlay still on screen and dismisses the loading dialog before the fragment
     * pauses, so none of them stays over the next screen.
     */
    @Override
    public void onPause() {
        if (refreshGuide != null && refreshGuide.isShown()) {
            refreshGuide.hide();
        }
        if (drawerGuide != null && drawerGuide.isShown()) {
            drawerGuide.hide();
        }
        if (listGuide != null && listGuide.isShown()) {
            listGuide.hide();
        }
        if (loadingDialog != null && loadingDialog.isVisible()){
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
