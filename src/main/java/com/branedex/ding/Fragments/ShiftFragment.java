/*
 * Lists a manager's shifts from the server, plus one locally saved draft row, and lets the user
 * open a row for editing, delete it, or start a new shift. loadShifts shows a shared loading
 * dialog and calls ShiftApi.fetchShifts; on success it hands the "items" array to showShifts,
 * which rebuilds the shifts list and a fresh adapter, and then offers the first-run tour over the
 * refresh and add buttons. Row taps go through the adapter listener: opening a row sets ShiftApi's
 * static edit state before switching to the add-shift screen, while removing goes through
 * confirmRemove to either resetDraft or removeShift, and both of those reload the list. Every
 * ShiftApi callback here treats a false result as success, and the list and edit callbacks then
 * check msg for error words.
 */
package com.branedex.ding.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.Model.ShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.View.OnItemActionListener;
import com.branedex.ding.View.ShiftListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tour.guide.showcase.ShowcaseInflateListener;
import tour.guide.showcase.ShowcaseView;

/**
 * A {@link Fragment} subclass.
 */
public class ShiftFragment extends Fragment {
    /**
     * Kept so showTourGuides can find the add button, which is looked up only from this view.
     */
    private View rootView;
    private RecyclerView shiftListView;
    /**
     * Rebuilt by each showShifts call; its indexes match the adapter positions, so the row
     * listener reads the tapped row by position and the draft row, when present, is always last.
     */
    private List<ShiftModel> shifts;
    private ShowcaseView refreshGuide;
    private ShowcaseView addShiftGuide;
    private Activity activity;
    /**
     * Application context from DingApplication, used by the tour views to read their strings.
     */
    private Context context;
    private ImageButton refreshButton;
    /**
     * One loading dialog shared by the list load, the edit fetch and the delete, so each path
     * checks isAdded before showing it again.
     */
    private LoadingDialog loadingDialog;
    private TextView emptyListText;
    /**
     * Set by the refresh button and cleared only in the fetchShifts callback, so taps made while a
     * refresh is pending start no second request.
     */
    private boolean refreshing = false;

    /**
     * Takes no arguments; the screen's data comes from DingApplication and ShiftApi, not from a
     * bundle.
     */
    public static final ShiftFragment newInstance() {
        ShiftFragment f = new ShiftFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewer = inflater.inflate(R.layout.manage_shift_list_fragment, container, false);
        // Created before loadShifts runs just below, because loadShifts checks and shows this
        // dialog straight away.
        loadingDialog = new LoadingDialog();
        AppHelper.applyTypefaceRecursive(viewer);
        Log.d("ContextStatus", "ManageShiftListFragment");
        emptyListText = (TextView) viewer.findViewById(R.id.empty_list);
        emptyListText.setText(getActivity().getResources().getString(R.string.empty_shift_msg));
        //set shift list

        activity = getActivity();
        // The application context is kept rather than the activity, so the tour text lookups do
        // not depend on this fragment's host.
        context = DingApplication.getInstance().getAppContext();


        shiftListView = (RecyclerView) viewer.findViewById(R.id.shift_list);
        // Starts the first load before the toolbar refresh button is set up; the tour that targets
        // that button is built only later, inside the fetch callback.
        loadShifts();
        FloatingActionButton addShiftBtn = (FloatingActionButton) viewer.findViewById(R.id.shift_fab);
        addShiftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //show add shift fragment
                ShiftApi.isEditing = false;
                ShiftApi.draftLoaded = false;
                ShiftApi.editShiftId = 0;

                ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_SHIFT_FRAGMENT, "");

            }
        });
        shiftListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Positive dy means the list moved up under a downward scroll, so the button
                // hides; any scroll back, or a zero step, shows it again. For example, dy of 12
                // hides it and dy of -4 shows it.
                if (dy > 0) {
                    addShiftBtn.hide();
                } else if (dy <= 0) {
                    addShiftBtn.show();
                }
            }
        });
        //set toolbar title
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Puts the shift title and the current unit title on two lines of the toolbar title,
        // joined by the platform line separator.
        String title = getActivity().getResources().getString(R.string.shift_title) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle();
        titleView.setText(title);
        refreshButton = (ImageButton) toolbar.findViewById(R.id.refresh_btn);
        // The refresh button belongs to the activity's shared toolbar, so this fragment makes it
        // visible and replaces its click listener each time its view is created.
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //reload shift list unless a reload is running
                if (!refreshing) {
                    // The flag is set before the request starts, and the fetch callback clears it
                    // whatever the outcome.
                    refreshing = true;
                    loadShifts();
                }
            }
        });
        // Saved after every view lookup, because the tour code later searches this view for the
        // add button.
        rootView = viewer;
        return viewer;
    }

    private void showTourGuides() {
        // Runs from a network callback, so it returns when the fragment is no longer attached to
        // an activity.
        if (!isAdded()) {
            return;
        }
        try {
            // The tour is built only while the shift-list tour key is still pending; once any path
            // marks that key done, later loads show nothing.
            if (AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST)) {
                // The first guide highlights the toolbar refresh button at 1.5 times scale and
                // blocks touches to the screen below it.
                refreshGuide = new ShowcaseView.ShowcaseViewBuilder(activity)
                        .setTarget(refreshButton)
                        .setScale(1.5)
                        .setBlockTouch(true)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {

                            @Override
                            public void onViewInflated(View view) {
                                ((TextView) view.findViewById(R.id.guid_desc)).setText(context.getResources().getString(R.string.refresh_shift_list_guid));
                                ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The action button in the guide hides it and marks every
                                        // tour key done, so the other screens' tours are skipped
                                        // too, not just this one.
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
                                ((Button) view.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                            }
                        })
                        .setDismissOnTouch(false)
                        .build();
                // The second guide highlights the floating add button, found through rootView,
                // with the same scale and touch blocking.
                addShiftGuide = new ShowcaseView.ShowcaseViewBuilder(activity)
                        .setTarget(rootView.findViewById(R.id.shift_fab))
                        .setScale(1.5)
                        .setBlockTouch(true)
                        .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {

                            @Override
                            public void onViewInflated(View view) {
                                ((TextView) view.findViewById(R.id.guid_desc)).setText(context.getResources().getString(R.string.shift_add_guid));
                                ((TextView) view.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                view.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Like the first guide's button, this marks every tour key
                                        // done, so no screen shows its tour again.
                                        addShiftGuide.hide();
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
                                // The action button is given wrap-sized layout params aligned to
                                // the bottom right of its parent, so in this guide it sits in that
                                // corner.
                                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                                view.findViewById(R.id.btn_action_1).setLayoutParams(lps);
                            }
                        })
                        .setDismissOnTouch(false)
                        .build();
                // Both guides are shown here, one after the other.
                refreshGuide.show();
                if (addShiftGuide != null) {
                    addShiftGuide.show();
                }
                // Tapping the refresh guide outside its button hides it and shows the add-button
                // guide, stepping the user from one to the other.
                refreshGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshGuide != null && refreshGuide.isShown()) {
                            refreshGuide.hide();
                        }
                        if (addShiftGuide != null) {
                            addShiftGuide.show();
                        }
                    }
                });
                // Tapping the add guide hides it and marks only the shift-list tour done, which
                // stops it from being built on later loads.
                addShiftGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addShiftGuide != null && addShiftGuide.isShown()) {
                            addShiftGuide.hide();
                        }
                        AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    private void loadShifts() {
        // Also reached from removeShift and resetDraft callbacks; when the fragment is detached,
        // nothing is shown or fetched.
        if (!isAdded()) {
            return;
        }

        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        // A fragment left under the MVIEW_SHOW tag from an earlier load is removed first, so the
        // dialog shown below is the only one under that tag.
        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag("MVIEW_SHOW");
        if (dialog != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(dialog).commit();
        }
        // If the shared dialog is neither visible nor added it is shown; otherwise it is dismissed
        // and shown again only when that dismissal left it unadded.
        if (!loadingDialog.isVisible() && !loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
        } else {
            loadingDialog.dismiss();
            if (!loadingDialog.isAdded()) {
                loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
            }
        }
        // The token and node id read above identify the user and unit on the server for this
        // request.
        ShiftApi.fetchShifts(token, nodeId, new RegisterCallback() {

            @Override
            public void onRegisterResultListener(boolean result, String msg) {
                try {
                    // The dialog closes and the refresh guard clears before the result is
                    // examined, so both happen on success and on error alike.
                    loadingDialog.dismiss();
                    refreshing = false;
                    // A false result means success, and msg then holds the JSON reply.
                    if (!result) {
                        //get result object
                        try {
                            JSONObject resultObject = new JSONObject(msg);
                            JSONArray shiftArray = resultObject.getJSONArray("items");
                            // The list is rebuilt even when the array is empty, so stale rows go
                            // and a saved draft is still listed; the empty text shows only when
                            // no row is left.
                            showShifts(shiftArray);
                            // A failed parse skips this check and goes to the catch, which shows
                            // the network message instead.
                            if (shifts.size() > 0) {
                                emptyListText.setVisibility(View.GONE);
                            } else {
                                emptyListText.setText(getActivity().getResources().getString(R.string.empty_shift_msg));
                                emptyListText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emptyListText.setText(getActivity().getResources().getString(R.string.check_net_msg));
                            emptyListText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The first word found in msg decides the path, in this order: toserror,
                        // logout, resetnodes, anything else. For example, a msg holding both
                        // "logout" and "resetnodes" only logs out.
                        if (msg.contains("toserror")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            // Clearing the task leaves the splash screen as the only screen, and
                            // it is told through the extra that this was the toserror case.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");

                            startActivity(intent);
                        } else if (msg.contains("logout")) {
                            // Local data is cleared before the splash screen opens with EXIT set
                            // to true.
                            AppHelper.resetAllData();
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        }else if(msg.contains("resetnodes")){
                            // Same cleared task as the toserror case, but with no extra added.
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            // Any other error text is shown in a toast, and the empty text turns
                            // into the network message.
                            emptyListText.setText(getActivity().getResources().getString(R.string.check_net_msg));
                            emptyListText.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception ex) {

                }
                // Called after the try block, so the tour is offered after every reply, whether or
                // not handling it threw.
                showTourGuides();
            }
        });
    }

    private void showShifts(JSONArray resultObject) throws JSONException {
        // Returns before touching shifts when detached; the caller then reads whatever list the
        // last build left.
        if (!isAdded()) {
            return;
        }
        // A new list is built each time, so rows from earlier loads never carry over.
        shifts = new ArrayList<ShiftModel>();
        for (int i = 0; i < resultObject.length(); i++) {
            // Each array element is turned back into text and mapped to a ShiftModel one at a
            // time; an element that is not an object throws JSONException to loadShifts.
            JsonMapper<ShiftModel> mapperObject = new JsonMapper<ShiftModel>();
            JSONObject shiftObject = resultObject.getJSONObject(i);
            ShiftModel f = mapperObject.fromJson(shiftObject.toString(), ShiftModel.class);
            shifts.add(f);
        }
        PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
        // The draft row is added only while the saved-draft flag is set; its title is the draft
        // label followed by the saved name in brackets, such as the label then "(Night)" for a
        // draft named Night.
        if (prefs.getBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString())) {
            String draftTitle = prefs.getString(PreferenceKey.DRAFT_SHIFT_NAME.toString());
            // id -2 marks the locally saved draft shift
            shifts.add(new ShiftModel(-2, getActivity().getResources().getString(R.string.draft_shift_title_not) + "(" + draftTitle + ")", false));
        }
        //set the adapter
        ShiftListAdapter adt = new ShiftListAdapter(shifts, getActivity().getApplicationContext(), new OnItemActionListener() {
            // Gets the row position and an action code; UNUSED_COUNTER means open the row, and
            // every other code is treated as remove.
            @Override
            public void onItemAction(int position, long itemId, int action) {
                PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
                if (action == AppConstants.UNUSED_COUNTER) {
                    // Both the flag and the -2 id must match; a -2 row while the flag is off takes
                    // the server path below.
                    if (prefs.getBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString()) && shifts.get(position).getId() == -2) {
                        // The draft is loaded into ShiftApi's statics, and editShiftId is set to
                        // -2, so the add-shift screen opens on the draft rather than on a server
                        // shift.
                        ShiftApi.loadDraft();
                        ShiftApi.isEditing = false;
                        ShiftApi.editShiftId = -2;
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_SHIFT_FRAGMENT, "");
                    } else {
                        //get token string
                        final String token = DingApplication.getInstance().getToken();
                        int nodeId = DingApplication.getInstance().getUserNodeId();
                        // The id is read before the request, from the list the adapter was built
                        // with.
                        long shiftId = shifts.get(position).getId();

                        // This load uses an empty tag, unlike the list load's MVIEW_SHOW, and is
                        // skipped while the shared dialog is already added.
                        if (!loadingDialog.isAdded()) {
                            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
                        }
                        ShiftApi.fetchShiftForEdit(token, nodeId, shiftId, new RegisterCallback() {

                            @Override
                            public void onRegisterResultListener(boolean result, String msg) {
                                try {
                                    loadingDialog.dismiss();

                                    // On success the add-shift screen opens, with no other step
                                    // taken here with the edit reply.
                                    if (!result) {
                                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_SHIFT_FRAGMENT, "");
                                    } else {
                                        // Same word checks and order as the list load, except that
                                        // any other error is only shown as a toast.
                                        if (msg.contains("toserror")) {
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("toserror", "true");

                                            startActivity(intent);
                                        } else if (msg.contains("logout")) {
                                            AppHelper.resetAllData();
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("EXIT", true);
                                            startActivity(intent);
                                        }else if(msg.contains("resetnodes")){
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } else {
                    // Whichever branch runs, confirmRemove receives the tapped row's own id, which
                    // is -2 for the draft row.
                    if (prefs.getBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString())) {
                        if (shifts.get(position).getId() == -2) {
                            confirmRemove(-2);
                        } else {
                            long shiftId = shifts.get(position).getId();
                            confirmRemove(shiftId);
                        }
                    } else {
                        long shiftId = shifts.get(position).getId();
                        confirmRemove(shiftId);
                    }

                }
            }
        });

        // A fresh adapter replaces the old one on every load, so the view always shows the list
        // built above.
        shiftListView.setAdapter(adt);

        // The shifts are listed in one column.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
        // Vertical orientation makes the rows scroll top to bottom.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        shiftListView.setLayoutManager(layoutManager);

    }

    private void resetDraft() {
        PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
        // Clearing the flag is what keeps showShifts from adding the draft row on the reload at
        // the end.
        prefs.putBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString(), false);
        prefs.putString(PreferenceKey.DRAFT_SHIFT.toString(), "");
        // All of ShiftApi's shared draft state goes back to empty values, so a later new shift
        // starts with nothing from the removed draft.
        ShiftApi.shifts = new ArrayList<>();
        ShiftApi.shiftHolidays = new ArrayList<>();
        ShiftApi.holidayExceptionIds = new ArrayList<>();
        ShiftApi.editedShiftHolidays = new ArrayList<>();
        ShiftApi.editedHolidays = new ArrayList<>();
        ShiftApi.officialHolidays = new ArrayList<>();
        // After a reset, holidays are on and overtime on holidays is off.
        ShiftApi.hasHoliday = true;
        ShiftApi.hasOvertimeInHoliday=false;
        ShiftApi.draftTitle = "";
        // Seven empty DayOfWeekModel entries are added, so the shared shift list starts with seven
        // blank entries rather than none.
        for (int i = 0; i < 7; i++) {
            ShiftApi.shifts.add(new DayOfWeekModel());
        }
        // Only local data changes here; there is no server call, and the list is reloaded so the
        // draft row disappears.
        loadShifts();
    }

    private void removeShift(long shiftId) {
        if (!isAdded()) {
            return;
        }
        //get token string
        final String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();

        // Shown under MVIEW_SHOW only when not already added; loadShifts, called after success,
        // handles the same tag again.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
        }
        ShiftApi.deleteShift(token, nodeId, shiftId, new RegisterCallback() {

            @Override
            public void onRegisterResultListener(boolean result, String msg) {
                try {
                    loadingDialog.dismiss();
                    // A false result means the delete worked: a success toast is shown and the
                    // list reloads from the server.
                    if (!result) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.success_remove_shift_msg), Toast.LENGTH_SHORT).show();
                        loadShifts();
                    } else {
                        //check if api call failed
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A shiftId of -2 means the local draft; any other id is deleted on the server.
     */
    private void confirmRemove(final long shiftId) {
        if (!isAdded()) {
            return;
        }
        //show confirm dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_dialog);

        //ok button
        AppCompatButton okBtn = (AppCompatButton) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed after either action starts, without waiting for the
                // delete reply.
                if (shiftId == -2) {
                    resetDraft();
                } else {
                    removeShift(shiftId);
                }
                dialog.dismiss();
            }
        });

        //cancel button
        AppCompatButton cancelBtn = (AppCompatButton) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Applies the app's typeface to every view in the dialog, buttons included.
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // The window's current attributes are copied so that only width and height change; these
        // are applied after show, making the dialog span the screen width.
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Taking focus in touch mode is what lets the key listener below receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release of back is handled; the key press and all other keys return
                // false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // With no host activity, a fresh screen opens from the application context,
                    // chosen by whether the user is an owner.
                    if (getActivity() == null) {
                        if (DingApplication.getInstance().isOwner()) {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);

                            DingApplication.getInstance().getAppContext()
                                    .startActivity(intent);
                        } else {

                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);
                            DingApplication.getInstance().getAppContext()
                                    .startActivity(intent);
                        }
                    } else {
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_LIST_FRAGMENT, "");
                    }
                    // Returning true consumes the back release, so the default back handling does
                    // not also run.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // The guides and the loading dialog are hidden before the fragment pauses, so neither
        // stays over the next screen.
        if (refreshGuide != null && refreshGuide.isShown()) {
            refreshGuide.hide();
        }
        if (addShiftGuide != null && addShiftGuide.isShown()) {
            addShiftGuide.hide();
        }
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
