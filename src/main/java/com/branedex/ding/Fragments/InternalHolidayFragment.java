/*
 * Shows the internal holidays of a shift for one Persian year and lets the user add or delete
 * them. All holiday data lives in static lists on ShiftApi: shiftHolidays holds what is displayed,
 * and editedShiftHolidays collects additions and deletions while ShiftApi.isEditing is set. In
 * edit mode, choosing a year fetches that year's holidays from the server and merges them into
 * shiftHolidays. After each change, updateList rebuilds the adapter from the entries tagged with
 * the chosen year.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Library.horizontalnumberpicker.HorizontalNumberPicker;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.PersianDatePicker;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.Model.InternalHolidayModel;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.HolidayAdapter;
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

public class InternalHolidayFragment extends Fragment {

    /**
     * add_holiday stays disabled until a year is chosen, or until edit mode sets one, so a holiday
     * is never added without a year to tag it with. select_year shows the chosen year as its text.
     */
    private AppCompatButton add_holiday,select_year;
    private TextView year;
    private LoadingDialog loadingDialog;
    private RecyclerView list;
    /**
     * Persian year that every list filter, fetch and new holiday uses. onCreateView replaces this
     * initial value with the current Persian year before any dialog or fetch can read it.
     */
    private int editedYear = 1395;
    /**
     * Only the delete dialog is kept here, so onDestroyView can close it. The year and add dialogs
     * are locals and are not tracked.
     */
    private Dialog dialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.holiday_internal_fragment, container, false);
        AppHelper.applyTypefaceRecursive(view);
        select_year = view.findViewById(R.id.select_year_btn);
        select_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInternalHolidayPicker();
            }
        });

        add_holiday = view.findViewById(R.id.add_subshift_btn);

        add_holiday.setEnabled(false);
        add_holiday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });


        year = view.findViewById(R.id.year_title);
        loadingDialog = new LoadingDialog();
        list = view.findViewById(R.id.internal_list);


        // Pins the time of day to a fixed point before converting, so the Persian year depends
        // only on today's date and not on the current moment.
        Calendar now = Calendar.getInstance(Locale.US); //This is Gregorian date
        now.set(Calendar.HOUR_OF_DAY, 7);
        now.set(Calendar.MINUTE, 30);
        now.set(Calendar.SECOND, 30);
        PersianCalendar persianCalendar = new PersianCalendar(now.getTimeInMillis()); //Persian Date

        editedYear = persianCalendar.getPersianYear();

        // In edit mode the current year is taken as already chosen: the button shows it, adding is
        // enabled, and that year's holidays are fetched at once.
        if (ShiftApi.isEditing) {

            select_year.setText(String.valueOf(editedYear));
            add_holiday.setEnabled(true);

            getLuaHolidayExeption();
        }

        return view;
    }

    /**
     * Shows the loading dialog and requests the holidays of ShiftApi.editShiftId for editedYear.
     * The result is merged into ShiftApi.shiftHolidays and the list is redrawn. The whole callback
     * runs inside a catch that drops any exception, including one from getActivity() after the
     * fragment is detached.
     */
    private void getLuaHolidayExeption() {
        if (isAdded()) {


            String token = DingApplication.getInstance().getToken();
            int node_id = DingApplication.getInstance().getUserNodeId();

            // A DialogFragment that is already added cannot be shown again, so a second fetch
            // started while one is pending reuses the visible loader.
            if (!loadingDialog.isAdded()) {
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            }

            // The request is made for the year held at the moment of the call.
            final int year = editedYear;
            ShiftApi.fetchShiftInternalHolidays(token, node_id, ShiftApi.editShiftId,year, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean result, String body) {
                    try {

                        // The loader is closed first, so it goes away on both the data path and
                        // the message path.
                        loadingDialog.dismiss();

                        // When result is false, the body is parsed as a JSON object whose "items"
                        // array holds the holidays. When result is true, the body is treated as a
                        // message.
                        if (!result) {

                            try {
                                JSONObject object = new JSONObject(body);
                                JSONArray array = object.getJSONArray("items");

                                if (array.length()>0){
                                    for (int i=0; i<array.length(); i++){
                                        JSONObject obj = array.getJSONObject(i);

                                        InternalHolidayModel holidayModel = new JsonMapper<InternalHolidayModel>()
                                                .fromJson(obj.toString(), InternalHolidayModel.class);

                                        // Server items are tagged with the current editedYear
                                        // string, which is what updateList and the delete lookup
                                        // compare against.
                                        holidayModel.setPersianYear(String.valueOf(editedYear));

                                        // An item is skipped if its id already appears in
                                        // editedShiftHolidays (a pending change) or in
                                        // shiftHolidays (already loaded). This keeps repeated
                                        // fetches of the same year from duplicating entries and
                                        // keeps deleted entries from coming back.
                                        if (findHolidayIndex(ShiftApi.editedShiftHolidays, holidayModel) < 0
                                                && findHolidayIndex(ShiftApi.shiftHolidays, holidayModel) < 0)
                                            ShiftApi.shiftHolidays.add(holidayModel);
                                    }
                                }

                                // Runs even when "items" is empty, so switching to a year with no
                                // holidays clears the view.
                                updateList();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        } else {

                            // The markers are checked in order, so a body containing more than one
                            // marker takes the first branch that matches. "logout" also resets all
                            // app data and passes EXIT, while the other two restart SplashActivity
                            // as a new, cleared task. Any other body is shown as a toast.
                            if (body.contains("toserror")) {

                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);

                            } else if (body.contains("logout")) {

                                AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);

                            } else if (body.contains("resetnodes")) {

                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            } else
                                Toast.makeText(getActivity().getApplicationContext(), body, Toast.LENGTH_SHORT).show();

                        }

                    }catch (Exception e){}
                }
            });
        }


    }



    /**
     * Returns the position of the last entry whose id equals the given model's id. It returns -1
     * for a null list, an empty list or no match.
     */
    private int findHolidayIndex(List<InternalHolidayModel> holidays, InternalHolidayModel holidaytToFind){


        int index = -1;

        if (holidays == null || holidays.size() == 0 )
            return index;

        for (int i=0; i<holidays.size(); i++){
            // The loop does not stop at the first match. With ids [5, 7, 5] and a target id of 5,
            // the result is 2.
            if (holidays.get(i).getId() == holidaytToFind.getId())
                index = i;
        }


        return index;
    }


    /**
     * Builds a fresh adapter on each call from the entries of ShiftApi.shiftHolidays whose Persian
     * year equals editedYear, keeping their order.
     */
    private void updateList(){

        if (isAdded()) {
            final List<InternalHolidayModel> editedYearHolidays = new ArrayList<>();


            if (ShiftApi.shiftHolidays!=null && ShiftApi.shiftHolidays.size()>0){
                for (int i=0; i<ShiftApi.shiftHolidays.size(); i++) {
                    InternalHolidayModel holiday = ShiftApi.shiftHolidays.get(i);
                    // Every entry needs a non-null persian year, or this comparison throws.
                    // Entries from the fetch and from the add dialog always get one.
                    if (holiday.getPersianYear().equals(String.valueOf(editedYear))) {
                        editedYearHolidays.add(holiday);
                    }
                }
            }


            // Positions reported by the adapter index into the filtered list, not into
            // ShiftApi.shiftHolidays, so the filtered list itself is passed on to the delete
            // dialog.
            HolidayAdapter adapter = new HolidayAdapter(editedYearHolidays, getActivity().getApplicationContext()  , new OnItemCheckListener() {
                @Override
                public void onItemChecked(int position, boolean isChecked) {
                    showDeleteDialog(position,editedYearHolidays);
                }

            });
            list.setAdapter(adapter);

            MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            list.setLayoutManager(layoutManager);
        }
    }

    /**
     * Removes the holiday at a position of the filtered list and records the change for edit mode.
     * Example: shiftHolidays is [A of year P, B of year Q, C of year Q] and year Q is shown. The
     * filtered list is [B, C], position 1 is C, and the lookup returns index 2.
     */
    private void deleteHoliadyShift(int position,List<InternalHolidayModel> editedYearHolidays){

        if (isAdded()) {
            InternalHolidayModel selectedHoliday = editedYearHolidays.get(position);
            // Looks the item up again by year, title and date, because the position does not match
            // its place in the shared list.
            int index = findHolidayIndex(selectedHoliday);

            if (ShiftApi.isEditing) {
                InternalHolidayModel editedModel = ShiftApi.shiftHolidays.get(index);
                editedModel.setDeleted(true);
                // A holiday with a nonzero id exists on the server, so it is kept in
                // editedShiftHolidays with its deleted flag set. An id of 0 marks a local addition
                // that was never saved, so its pending entries are removed instead of recording a
                // deletion.
                if (editedModel.getId() != 0) {
                    ShiftApi.editedShiftHolidays.add(editedModel);
                } else {

                    // Pending entries are matched by title and date, ignoring case. Every pending
                    // addition with the same title and date is dropped, not just one.
                    List<Integer> holidaysTodelete = new ArrayList<>();

                    for (int i = 0; i < ShiftApi.editedShiftHolidays.size(); i++) {
                        InternalHolidayModel model = ShiftApi.editedShiftHolidays.get(i);
                        if (model.getTitle().equalsIgnoreCase(editedModel.getTitle())
                                && model.getDate().equalsIgnoreCase(editedModel.getDate()))
                            holidaysTodelete.add(i);
                    }

                    // remove from the end so the remaining indices stay valid
                    for (int i = holidaysTodelete.size() - 1; i >= 0; i--)
                        ShiftApi.editedShiftHolidays.remove((int) holidaysTodelete.get(i));
                }
            }
            // The entry is removed from the display list in both modes, after any edit-mode record
            // has been made.
            ShiftApi.shiftHolidays.remove(index);

            updateList();
        }
    }

    private void showDeleteDialog(final int position,final List<InternalHolidayModel> editedYearHolidays){

        if (isAdded()) {

            // Kept in the field so onDestroyView can dismiss it if the view is torn down while the
            // dialog is open.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog);

            AppCompatButton okBtn = dialog.findViewById(R.id.ok_btn);
            okBtn.setText(getActivity().getResources().getString(R.string.yes_delete_intholoday_dialog_message));
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    deleteHoliadyShift(position,editedYearHolidays);

                    dialog.dismiss();
                }
            });

            AppCompatButton cancleBtn = dialog.findViewById(R.id.cancel_btn);
            cancleBtn.setText(getActivity().getResources().getString(R.string.no_delete_intholoday_dialog_message));
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            TextView message = dialog.findViewById(R.id.message_txt);
            message.setText(getActivity().getResources().getString(R.string.delete_intholoday_dialog_message));

            // The typeface is applied after the content view is set, so the dialog's buttons and
            // message are included. The width and height are applied after show(), so the dialog
            // spans the screen width and wraps its height.
            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(params);
        }
    }


    /**
     * Returns the first index in ShiftApi.shiftHolidays whose persian year, title and date all
     * equal the given model's, using case-sensitive equals. It returns -1 if there is none. Ids
     * are ignored, so locally added entries, which all share id 0, can still be told apart.
     */
    private int findHolidayIndex(InternalHolidayModel deletedModel) {

        int index = -1;

        if (ShiftApi.shiftHolidays!=null && ShiftApi.shiftHolidays.size()>0){

            for (int i=0; i<ShiftApi.shiftHolidays.size(); i++){
                InternalHolidayModel model = ShiftApi.shiftHolidays.get(i);
                if (model.getPersianYear().equals(deletedModel.getPersianYear())
                        && model.getTitle().equals(deletedModel.getTitle())
                        && model.getDate().equals(deletedModel.getDate())){
                    index = i;
                    return index;
                }
            }
        }


        return index;
    }

    private void showInternalHolidayPicker() {

        if (isAdded()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.yearpicker_dialog);

            final HorizontalNumberPicker hp = (HorizontalNumberPicker) dialog.findViewById(R.id.intenal_year_picker);

            hp.getButtonMinusView().setText("<");
            hp.getButtonPlusView().setText(">");
            Calendar now = Calendar.getInstance(Locale.US); //This is Gregorian date
            now.set(Calendar.HOUR_OF_DAY, 7);
            now.set(Calendar.MINUTE, 30);
            now.set(Calendar.SECOND, 30);
            PersianCalendar persianCalendar = new PersianCalendar(now.getTimeInMillis()); //Persian Date
            int currentYear = persianCalendar.getPersianYear();

            // The range is one year on either side of the current Persian year: for a current year
            // Y the picker spans Y-1 to Y+1.
            hp.setMaxValue(currentYear + 1);
            hp.setMinValue(currentYear - 1);
            hp.setValue(currentYear);

            hp.getButtonMinusView().setTextColor(getResources().getColor(R.color.text_color));
            hp.getButtonPlusView().setTextColor(getResources().getColor(R.color.text_color));
            hp.getTextValueView().setTextColor(getResources().getColor(R.color.text_color));
            hp.getButtonMinusView().setBackgroundColor(getResources().getColor(R.color.background_dark));
            hp.getButtonPlusView().setBackgroundColor(getResources().getColor(R.color.background_dark));
            hp.getButtonPlusView().setTextSize(22);
            hp.getButtonMinusView().setTextSize(22);
            hp.getTextValueView().setTextSize(22);
            hp.setBackgroundResource(R.drawable.button_background_light);

            // This overrides the earlier setValue, so the picker opens on the year already chosen
            // rather than always on the current one.
            hp.setValue(editedYear);

            ImageView clos = dialog.findViewById(R.id.time_clos_btn);
            clos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ImageView check = dialog.findViewById(R.id.time_check_btn);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_holiday.setEnabled(true);
                    select_year.setText(String.valueOf(hp.getValue()));
                    year.setVisibility(View.VISIBLE);

                    // editedYear must be assigned before the fetch or refresh, because both read
                    // the field rather than the picker.
                    editedYear = hp.getValue();
                    if (ShiftApi.isEditing)
                        getLuaHolidayExeption();
                    // Outside edit mode the holidays are already held locally, so the list only
                    // needs to be filtered again for the new year.
                    if (!ShiftApi.isEditing)
                        updateList();
                    dialog.dismiss();


                }
            });


            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(params);
        }
    }

    private void showDialog() {

        if (isAdded()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.date_picker_dialog);

            ImageView clos = dialog.findViewById(R.id.time_clos_btn);
            clos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final EditText text = dialog.findViewById(R.id.holiday_title);

            final PersianDatePicker datePicker = dialog.findViewById(R.id.persian_datepicker);

            // Passes the chosen year to the picker so the new date belongs to the year shown.
            datePicker.setOneYear(editedYear);

            ImageView check = dialog.findViewById(R.id.time_check_btn);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The blank check uses the trimmed text, but the title is stored untrimmed.
                    if (text.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.seelct_holiday_name_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        InternalHolidayModel newModel = new InternalHolidayModel();
                        newModel.setTitle(text.getText().toString());


                        // The date is stored in Gregorian form as year-month-day without zero
                        // padding. Calendar.MONTH counts from 0, so the fifth day of the third
                        // month becomes "y-3-5".
                        long displayPersianDate = datePicker.getDisplayPersianDate().getTimeInMillis();

                        Calendar cc = Calendar.getInstance(Locale.US);
                        cc.setTimeInMillis(displayPersianDate);
                        int y=  cc.get(Calendar.YEAR);
                        int m=  cc.get(Calendar.MONTH) + 1;
                        int d= cc.get(Calendar.DAY_OF_MONTH);
                        String greogorianDate = String.valueOf(y)+"-"+String.valueOf(m)+"-"+String.valueOf(d);


                        newModel.setDate(greogorianDate);

                        newModel.setPersianYear(String.valueOf(editedYear));
                        // The new model has no id set and is tagged with editedYear, so it appears
                        // in the list at once.
                        ShiftApi.shiftHolidays.add(newModel);


                        // In edit mode, a separate model built from 0, the title, the date, false
                        // and the year is queued in editedShiftHolidays. Deleting the entry later
                        // finds this pending model by title and date.
                        if (ShiftApi.isEditing) {
                            InternalHolidayModel subShiftModel = new InternalHolidayModel(0,newModel.getTitle(),greogorianDate,false,String.valueOf(editedYear));
                            ShiftApi.editedShiftHolidays.add(subShiftModel);
                        }

                        updateList();

                        dialog.dismiss();
                    }
                }
            });

            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(params);
        }
    }


    @Override
    public void onDestroyView() {


        // Both dialogs reference this view's context and callbacks, so they are closed before the
        // view is destroyed rather than left on screen.
        if (loadingDialog!=null && loadingDialog.isVisible())
            loadingDialog.dismiss();

        if (dialog!=null && dialog.isShowing())
            dialog.dismiss();

        super.onDestroyView();
    }
}
