/*
 * Lets official holidays be switched on or off for a shift and lets single holidays be excluded,
 * for a year picked from a small range. Selection state lives in static fields of ShiftApi, not in
 * this fragment. hasHoliday follows the checkbox, holidayExceptionIds collects the ids of
 * unchecked holidays, and editedHolidays records each change as an id with a flag, while
 * isEditing, draftLoaded and editShiftId decide what is shown and fetched. Picking a year calls
 * loadHolidays, which fetches either the edited shift's holidays or the general list for that year
 * and parses the "items" array into holidays. setupHolidayList then rebuilds the adapter, whose
 * check callback updates the shared lists.
 */
package com.branedex.ding.Fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.horizontalnumberpicker.HorizontalNumberPicker;
import com.branedex.ding.Model.OfficialHolidayEditModel;
import com.branedex.ding.Model.OfficialHolidayModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.HolidayListAdapter;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.View.OnItemCheckListener;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialHolidayFragment extends Fragment {

    private RecyclerView holidayList;

    /**
     * Backing list for the adapter. loadHolidays replaces it with a new list, unchecking the box
     * clears it, and the check callback reads this field by position.
     */
    private List<OfficialHolidayModel> holidays = new ArrayList<>();

    private com.branedex.ding.Library.catloadinglibrary.LoadingDialog loadingDialog;

    private AppCompatButton yearButton;

    private TextView yearTitle;

    /**
     * Replaced with the current Persian year in onCreateView before any load; after that it holds
     * the year last confirmed in the picker.
     */
    private int selectedYear = 1395;

    /**
     * Kept as a field so that onPause can dismiss it if it is still showing.
     */
    private Dialog yearDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.holiday_officiial_fragment, container, false);

        AppHelper.applyTypefaceRecursive(rootView);

        yearButton = (AppCompatButton) rootView.findViewById(R.id.select_year_btn);

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showYearPicker();

            }
        });

        yearTitle = (TextView)rootView.findViewById(R.id.year_title);

        holidayList = (RecyclerView)rootView.findViewById(R.id.official_list);

        loadingDialog = new com.branedex.ding.Library.catloadinglibrary.LoadingDialog();

        AppCompatCheckBox ckHasExpand = (AppCompatCheckBox) rootView.findViewById(R.id.hasexpand_check);

        // Checking sets hasHoliday and enables the year button. Unchecking also replaces
        // holidayExceptionIds with an empty list and empties the list on screen, while
        // editedHolidays is left as it is.
        ckHasExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){

                    ShiftApi.hasHoliday = true;

                    yearButton.setEnabled(true);

                }else{

                    ShiftApi.hasHoliday = false;

                    yearButton.setEnabled(false);

                    ShiftApi.holidayExceptionIds = new ArrayList<>();

                    holidays.clear();

                    setupHolidayList();

                }

            }
        });

        // The listener is attached first, so setChecked runs it whenever this changes the state.
        // When editing or after a draft load, the box follows the stored hasHoliday; otherwise it
        // starts checked.
        if(ShiftApi.isEditing || ShiftApi.draftLoaded) {

            ckHasExpand.setChecked(ShiftApi.hasHoliday);

        }else{

            ckHasExpand.setChecked(true);

        }

        // Current Persian year, taken from today at a fixed daytime hour
        Calendar calendar = Calendar.getInstance(Locale.US);

        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 30);

        com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar persianCalendar =
                new com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar(calendar.getTimeInMillis());

        // Overwrites the field's initial value, so the first load and the picker both start from
        // the current year.
        selectedYear = persianCalendar.getPersianYear();

        // Only an edited shift with holidays turned on loads at once; in every other case the list
        // stays empty until a year is confirmed in the picker.
        if(ShiftApi.isEditing && ckHasExpand.isChecked()){

            yearButton.setText(String.valueOf(selectedYear));

            loadHolidays();

        }

        return rootView;

    }

    /**
     * Fetches holidays for selectedYear with the current token and node id and shows the loading
     * dialog until the reply. In edit mode the request is tied to ShiftApi.editShiftId. Both
     * branches replace holidays with the parsed items and rebuild the list, and each reply is
     * handled inside a try block, so a reply that arrives after the fragment is detached is
     * ignored instead of failing.
     */
    private void loadHolidays(){

        String token = DingApplication.getInstance().getToken();
        int userNodeId = DingApplication.getInstance().getUserNodeId();

        // Skipped when the dialog is already attached, so overlapping loads share one dialog.
        if(!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");

        if(ShiftApi.isEditing){

            if(isAdded())
                ShiftApi.fetchShiftOfficialHolidays(token, userNodeId, ShiftApi.editShiftId, selectedYear, new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean hasError, String message) {

                        try {

                            loadingDialog.dismiss();

                            if (hasError) {

                                // Same error routing as on the add-employee confirm screen: the
                                // first marker that matches out of toserror, logout and resetnodes
                                // wins, and any other text becomes a toast.
                                if (message.contains("toserror")) {

                                    Intent splashi = new Intent(getActivity().getApplicationContext(), SplashActivity.class);

                                    splashi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    splashi.putExtra("toserror", "true");

                                    startActivity(splashi);

                                }else if (message.contains("logout")) {
                                    AppHelper.resetAllData();

                                    Intent actloginIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);

                                    actloginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    actloginIntent.putExtra("EXIT", true);

                                    startActivity(actloginIntent);

                                } else if (message.contains("resetnodes")) {
                                    Intent splashi = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    splashi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(splashi);

                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                try {

                                    // A reply that cannot be parsed or has no "items" throws
                                    // before holidays is replaced, so the list on screen stays as
                                    // it was and the error is only printed.
                                    JSONObject jhollidays = new JSONObject(message);

                                    JSONArray jholidsArray = jhollidays.getJSONArray("items");

                                    // An empty "items" array shows an empty list, so no other
                                    // year's holidays stay on screen.
                                    holidays = new ArrayList<>();

                                    if (jholidsArray.length() > 0) {

                                        for (int i = 0; i < jholidsArray.length(); i++) {

                                            JsonMapper<OfficialHolidayModel> mapper =
                                                    new JsonMapper<>();

                                            // Each element is turned back into a string and mapped
                                            // on its own into an OfficialHolidayModel.
                                            OfficialHolidayModel hl =
                                                    mapper.fromJson(jholidsArray.getJSONObject(i).toString(),
                                                            OfficialHolidayModel.class);

                                            // Entries the shift stores as not being a holiday
                                            // start out unchecked, so their ids are recorded as
                                            // exceptions, each id once even when the same year is
                                            // loaded again.
                                            if(!hl.is_holiday() && !ShiftApi.holidayExceptionIds.contains(hl.getId()))
                                                ShiftApi.holidayExceptionIds.add(hl.getId());

                                            holidays.add(hl);

                                        }

                                    }

                                    setupHolidayList();


                                } catch (JSONException ex) {

                                    ex.printStackTrace();

                                }

                            }

                        }catch (Exception ignored){}

                    }
                });

        }else{

            if(isAdded())
                ShiftApi.fetchOfficialHolidays(token, userNodeId, selectedYear, new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean hasError, String message) {

                        try {

                            loadingDialog.dismiss();

                            // Outside edit mode the entries are used as they are, and no exception
                            // ids are taken from is_holiday.
                            if (!hasError) {

                                try {

                                    JSONObject jhollidays = new JSONObject(message);

                                    JSONArray jholidsArray = jhollidays.getJSONArray("items");

                                    // An empty result shows an empty list, as in edit mode.
                                    holidays = new ArrayList<>();

                                    if (jholidsArray.length() > 0) {

                                        for (int i = 0; i < jholidsArray.length(); i++) {

                                            JsonMapper<OfficialHolidayModel> mapper = new JsonMapper<>();

                                            OfficialHolidayModel holidayModel
                                                    = mapper.fromJson(jholidsArray.getJSONObject(i).toString(),
                                                    OfficialHolidayModel.class);

                                            holidays.add(holidayModel);

                                        }

                                    }

                                    setupHolidayList();

                                } catch (JSONException ex) {

                                    ex.printStackTrace();

                                }

                            } else {

                                // Only the toserror marker is routed here; logout and resetnodes
                                // messages show as a toast like any other error.
                                if (message.contains("toserror")) {
                                    Intent splashi = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    splashi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    splashi.putExtra("toserror", "true");
                                    startActivity(splashi);

                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }

                            }

                        }catch (Exception ignored){}

                    }
                });

        }

    }

    @Override
    public void onPause(){

        // Both dialogs are closed on pause; a late holiday reply dismisses the loading dialog
        // again inside its try block.
        if(loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();

        if(yearDialog != null && yearDialog.isShowing())
            yearDialog.dismiss();

        super.onPause();

    }

    /**
     * Builds a new adapter and grid layout manager on each call, and does so only while the
     * fragment is attached, because both need the activity's context.
     */
    private void setupHolidayList(){

        if(isAdded()){

            // Unchecking adds the id to holidayExceptionIds once and stores (id, false) in
            // editedHolidays. Checking does nothing unless the id was an exception; in that case
            // it removes the id and records (id, true). For id 7 with both lists empty, unchecking
            // gives exceptions [7] and edits [(7,false)], and checking it again in edit mode gives
            // exceptions [] and edits [(7,true)].
            HolidayListAdapter adapter = new HolidayListAdapter(holidays, getActivity().getApplicationContext(), new OnItemCheckListener() {
                @Override
                public void onItemChecked(int position, boolean isChecked) {

                    OfficialHolidayModel holiday = new OfficialHolidayModel();

                    holiday = holidays.get(position);

                    if(!isChecked){

                        if(!ShiftApi.holidayExceptionIds.contains(holiday.getId())){

                            ShiftApi.holidayExceptionIds.add(holiday.getId());

                            // The lookup matches by id only, so the flag passed here does not
                            // change which entry is found.
                            int existedIndex = indexOfEdit(new OfficialHolidayEditModel(holiday.getId(), false));

                            // Editing or not, a missing entry is appended, and an existing entry
                            // for the id is overwritten with the false flag.
                            if(ShiftApi.isEditing && existedIndex < 0){

                               ShiftApi.editedHolidays.add(new OfficialHolidayEditModel(holiday.getId(), false));

                            }else if(existedIndex < 0){

                                ShiftApi.editedHolidays.add(new OfficialHolidayEditModel(holiday.getId(), false));

                            }else{

                                ShiftApi.editedHolidays.set(existedIndex, new OfficialHolidayEditModel(holiday.getId(), false));

                            }

                        }

                    }else{

                        if(ShiftApi.holidayExceptionIds.contains(holiday.getId())){

                            // Removed by the position that indexOf returns, which takes out one
                            // occurrence of the id.
                            int targetIndex = ShiftApi.holidayExceptionIds.indexOf(holiday.getId());

                            ShiftApi.holidayExceptionIds.remove(targetIndex);

                            int existedIndex = indexOfEdit(new OfficialHolidayEditModel(holiday.getId(), true));

                            // In edit mode an existing entry for the id is overwritten; otherwise
                            // (id, true) is appended.
                            if(ShiftApi.isEditing && existedIndex >= 0)
                                ShiftApi.editedHolidays.set(existedIndex, new OfficialHolidayEditModel(holiday.getId(), true));
                            else
                                ShiftApi.editedHolidays.add(new OfficialHolidayEditModel(holiday.getId(), true));

                        }

                    }

                }
            });

            holidayList.setAdapter(adapter);

            MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());

            layoutManager.setOrientation(RecyclerView.VERTICAL);

            holidayList.setLayoutManager(layoutManager);

        }

    }

    /**
     * Searches editedHolidays in order for the first entry with the same id, ignoring the flag,
     * and returns -1 when the list is null or empty or has no match. With edits
     * [(3,false),(7,true)], a model with id 7 gives 1.
     */
    private int indexOfEdit(OfficialHolidayEditModel model){

        if(ShiftApi.editedHolidays == null || ShiftApi.editedHolidays.size() == 0)
            return -1;

        int result = -1;

        for(int i=0 ; i<ShiftApi.editedHolidays.size() ; i++){

            if(ShiftApi.editedHolidays.get(i).getId() ==  model.getId()){

                result = i;

                break;
            }

        }

        return  result;

    }

    /**
     * Opens a dialog with a year picker limited to one year either side of the current Persian
     * year. Confirming stores the value, loads that year's holidays and closes the dialog, while
     * the close icon only dismisses it.
     */
    private void showYearPicker(){

        if(isAdded()){

            yearDialog = new Dialog(getActivity());

            // Requested before setContentView, because window features cannot be requested once
            // content has been set.
            yearDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            yearDialog.setContentView(R.layout.yearpicker_dialog);

            HorizontalNumberPicker numberPickerFaVision =
                    (HorizontalNumberPicker) yearDialog.findViewById(R.id.intenal_year_picker);

            numberPickerFaVision.getButtonMinusView().setText("<");

            numberPickerFaVision.getButtonPlusView().setText(">");

            numberPickerFaVision.getButtonMinusView().setTextColor(getResources().getColor(R.color.text_color));

            numberPickerFaVision.getButtonPlusView().setTextColor(getResources().getColor(R.color.text_color));

            Calendar gCalendar = Calendar.getInstance(Locale.US);

            gCalendar.set(Calendar.HOUR_OF_DAY, 7);
            gCalendar.set(Calendar.MINUTE, 30);
            gCalendar.set(Calendar.SECOND, 30);

            com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar calendar =
                    new com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar(gCalendar.getTimeInMillis());

            int currentYear = calendar.getPersianYear();

            // Only last, current and next year can be picked
            numberPickerFaVision.setMaxValue(currentYear + 1);

            numberPickerFaVision.setMinValue(currentYear - 1);

            numberPickerFaVision.setValue(currentYear);

            numberPickerFaVision.getTextValueView().setTextColor(getResources().getColor(R.color.text_color));

            numberPickerFaVision.getButtonMinusView().setBackgroundColor(getResources().getColor(R.color.background_dark));

            numberPickerFaVision.getButtonPlusView().setBackgroundColor(getResources().getColor(R.color.background_dark));

            numberPickerFaVision.getButtonPlusView().setTextSize(22);

            numberPickerFaVision.getButtonMinusView().setTextSize(22);

            numberPickerFaVision.getTextValueView().setTextSize(22);

            numberPickerFaVision.setBackgroundResource(R.drawable.button_background_light);

            // Overrides the current-year default set above, so reopening the dialog shows the last
            // confirmed year.
            numberPickerFaVision.setValue(selectedYear);

            ImageView okCheck = (ImageView) yearDialog.findViewById(R.id.time_check_btn);

            okCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // selectedYear is set before loadHolidays because the request reads it.
                    yearButton.setText(String.valueOf(numberPickerFaVision.getValue()));

                    yearTitle.setVisibility(View.VISIBLE);

                    selectedYear = numberPickerFaVision.getValue();

                    loadHolidays();

                    yearDialog.dismiss();

                }
            });

            ImageView closeYear = (ImageView) yearDialog.findViewById(R.id.time_clos_btn);

            closeYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    yearDialog.dismiss();

                }
            });

            // The app typeface is applied over the whole dialog window, not only its content view.
            ViewGroup viewGroup = (ViewGroup) yearDialog.getWindow().getDecorView();

            AppHelper.applyTypefaceRecursive(viewGroup);

            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams();

            layoutParams.copyFrom(yearDialog.getWindow().getAttributes());

            // The dialog window is sized to full width and content height, and these attributes
            // are applied once the dialog is showing.
            layoutParams.width = ActionBar.LayoutParams.MATCH_PARENT;

            layoutParams.height = ActionBar.LayoutParams.WRAP_CONTENT;

            yearDialog.show();

            yearDialog.getWindow().setAttributes(layoutParams);

        }

    }
}
