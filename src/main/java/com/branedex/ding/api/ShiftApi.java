/*
 * Builds endpoint URLs for one node's shifts, holidays, employees, attendance and leave requests
 * and live status. It queues authenticated requests through ApiRequest or ApiRequest3 and passes
 * each response to a RegisterCallback as an error flag and a string. The response callbacks share
 * one error rule. For an owner, a result containing neterror, timeouterror or servererror sets
 * AppHelper.networkErrorPending, calls AppHelper.openMainActivity and returns without calling the
 * caller back; for anyone else those three cases are replaced by the check_net_msg text and
 * forwarded. A shift being created or edited lives in public static fields: loadDraft or
 * fetchShiftForEdit fill them, submitShift turns them into a JSON body, and saveDraft stores them
 * in preferences and then empties them.
 */
package com.branedex.ding.api;

import android.util.Log;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.InternalHolidayModel;
import com.branedex.ding.Model.OfficialHolidayEditModel;
import com.branedex.ding.Model.OfficialHolidayModel;
import com.branedex.ding.Model.SubShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.Services.ApiRequest;
import com.branedex.ding.Services.ApiRequest3;
import com.branedex.ding.Services.ResultCallback2;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so these fields form one process-wide store for the shift under
 * construction, written and read by whichever screen calls in, with no synchronization. Most
 * request methods only build a URL and a body and touch none of the fields; submitShift and
 * fetchShiftForEdit are the request methods that read or write them.
 */
public class ShiftApi {

    /**
     * Within this class only saveDraft touches this list, replacing it with a new empty one. It is
     * neither stored in a draft nor sent by submitShift.
     */
    public static List<OfficialHolidayModel> officialHolidays = new ArrayList<OfficialHolidayModel>();
    /**
     * One DayOfWeekModel per weekday, in the order submitShift labels them: index 0 gets the
     * sat_day_title label and index 6 the fri_day_title label. loadDraft and fetchShiftForEdit
     * replace the list with a new object only when their incoming array is non-empty, so an empty
     * array leaves the previous days in place.
     */
    public static List<DayOfWeekModel> shifts = new ArrayList<>();
    /**
     * Ids of official holidays picked out for a new shift. submitShift sends each one as an object
     * with that id and is_holiday false when not editing, and drafts store each as an object
     * holding only the id. loadDraft clears and refills this same list object rather than
     * replacing it.
     */
    public static List<Long> holidayExceptionIds = new ArrayList<>();
    /**
     * Custom holidays for a new shift. Drafts keep date, title and persianYear for each entry, but
     * submitShift sends only date and title. Like holidayExceptionIds, loadDraft refills this list
     * in place.
     */
    public static List<InternalHolidayModel> shiftHolidays = new ArrayList<InternalHolidayModel>();
    /**
     * Defaults to true. It is stored in drafts and sent as has_holiday. loadDraft and
     * fetchShiftForEdit overwrite it, but the reset at the end of saveDraft does not, so the last
     * value carries into the next shift built here.
     */
    public static boolean hasHoliday = true;
    /**
     * Read by hasPendingData and saveDraft, and set by loadDraft and fetchShiftForEdit.
     * submitShift takes its title as a parameter instead of reading this field. saveDraft sets it
     * back to an empty string after storing the draft.
     */
    public static String draftTitle = "";
    /**
     * Stored in drafts and overwritten by loadDraft and fetchShiftForEdit. submitShift has a
     * parameter of the same name that shadows this field, so the value sent is whatever the caller
     * passes, not necessarily this one.
     */
    public static boolean hasOvertimeInHoliday = false;

    /**
     * Set to true when fetchShiftForEdit gets a successful response. It makes submitShift use the
     * edit-mode lists, the item URL and putWithAuth, and it makes saveDraft do nothing at all.
     */
    public static boolean isEditing = false;
    /**
     * Id formatted into the edit URL by submitShift. It is set together with isEditing by
     * fetchShiftForEdit and put back to 0 after a successful edit submission, so 0 is its unset
     * value.
     */
    public static long editShiftId = 0L;

    /**
     * Set to true only when loadDraft parses the whole stored draft without a JSONException.
     * Nothing in this class sets it back to false.
     */
    public static boolean draftLoaded = false;

    //edit
    public static List<OfficialHolidayEditModel> editedHolidays = new ArrayList<>();
    /**
     * Edit-mode counterparts of the new-shift lists. editedHolidays carries official-holiday ids
     * with a status flag that is sent as is_holiday. This list carries custom holidays with id,
     * date, title and a deleted flag. submitShift reads these two instead of holidayExceptionIds
     * and shiftHolidays whenever isEditing is true, and saveDraft replaces both with new empty
     * lists.
     */
    public static List<InternalHolidayModel> editedShiftHolidays = new ArrayList<>();


    /**
     * Fetches the employee list of node nodeId and hands the raw response string to callback
     * without parsing it. This is the only shift-screen fetch here that cancels earlier requests
     * before queueing, so a quick refresh leaves just one employee-list request under its tag.
     */
    public static void fetchNodeEmployees(final String token, final int nodeId, final RegisterCallback callback) {
        final ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                // isOwner is evaluated when the response arrives, not when the request was made.
                // An owner's error whose text contains none of the three markers falls through and
                // is forwarded unchanged. The three marked cases return early, so callback is
                // never called for them.
                if (isError && DingApplication.getInstance().isOwner() ) {

                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    // A non-owner is not sent away from the current screen. All three failure
                    // kinds are replaced by the same check_net_msg text, so the caller cannot tell
                    // a timeout from a server error. Error text without a marker passes through as
                    // received.
                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                // Reached on success and on every error not returned above. A successful response
                // therefore also clears a networkErrorPending flag raised by an earlier failed
                // request.
                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        // Requests still queued under MANAGER_EMPLOYEE_LIST_REQUEST are cancelled before the new
        // one is created with that same tag, so an older response cannot arrive after a newer one.
        DingApplication.getInstance().cancelAllRequests(AppConstants.MANAGER_EMPLOYEE_LIST_REQUEST);
        // The template takes nodeId as its only format argument. addEmployee formats the same
        // template for its post.
        String url = String.format(AppConstants.OWNER_NODE_EMPLOYEE_URL, nodeId);

        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_EMPLOYEE_LIST_REQUEST, null, token, resultCallback);
        request.fetch();

    }

    /**
     * Fetches the shifts defined for node nodeId and forwards the raw response string. No earlier
     * request is cancelled here, so overlapping calls can each deliver a result to their own
     * callbacks.
     */
    public static void fetchShifts(final String token, final int nodeId, final RegisterCallback callback) {
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        String url = String.format(AppConstants.OWNER_NODE_SHIFT_URL, nodeId);
        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_SHIFT_LIST_REQUEST, null, token, resultCallback);
        request.fetch();
    }

    /**
     * Fetches one page of official holidays for nodeId, with pageNum as the second format
     * argument. The request is tagged MANAGER_GET_SHIFT_REQUEST, the same tag fetchShiftForEdit
     * uses, so a cancel by that tag would reach both kinds of request. The response is forwarded
     * as a string and officialHolidays is not filled here.
     */
    public static void fetchOfficialHolidays(final String token, final int nodeId, final int pageNum, final RegisterCallback callback) {
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {


                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        String url = String.format(AppConstants.OWNER_NODE_OFFICIAL_HOLIDAY_URL, nodeId, pageNum);
        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_GET_SHIFT_REQUEST, null, token, resultCallback);
        request.fetch();
    }

    /**
     * Sends a delete for shift shiftId of node nodeId, built from OWNER_NODE_SHIFT_ITEM_URL, the
     * same item template fetchShiftForEdit reads from. No static shift field is changed, even if
     * the deleted shift is the one held in edit mode.
     */
    public static void deleteShift(final String token, final int nodeId, final long shiftId, final RegisterCallback callback) {
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        String url = String.format(AppConstants.OWNER_NODE_SHIFT_ITEM_URL, nodeId, shiftId);
        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_REMOVE_SHIFT_REQUEST, null, token, resultCallback);
        request.delete();

    }

    /**
     * Same delete call and same MANAGER_REMOVE_SHIFT_REQUEST tag as deleteShift, but the URL comes
     * from OWNER_NODE_SHIFT_ITEM_ALT_URL. Which of the two methods a screen calls decides which
     * endpoint form receives the delete.
     */
    public static void removeShift(final String token, final int nodeId, final long shiftId, final RegisterCallback callback) {
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        String url = String.format(AppConstants.OWNER_NODE_SHIFT_ITEM_ALT_URL, nodeId, shiftId);
        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_REMOVE_SHIFT_REQUEST, null, token, resultCallback);
        request.delete();

    }

    /**
     * Returns true when the static new-shift fields hold any entry. A day counts as an entry when
     * it differs from a blank working day: either it is a holiday with no sub-shifts, or it is a
     * working day with sub-shifts. Example: seven working days with empty sub-shift lists, no
     * picked holidays and title "" give false; marking one of those days a holiday gives true.
     */
    public static boolean hasPendingData() {

        // The holiday lists are checked first, and a single element in either list is enough to
        // return true.
        if(holidayExceptionIds!=null && holidayExceptionIds.size()>0)
            return true;
        if(shiftHolidays!=null && shiftHolidays.size()>0)
            return true;
        if(shifts!=null && shifts.size()>0){
            // The loop stops at the first day that counts. A holiday day that still carries
            // sub-shifts matches neither test, so it does not count by itself.
            for (int i=0; i<shifts.size();i++) {
                if (shifts.get(i).is_holiday() && (shifts.get(i).getSub_shifts() == null || shifts.get(i).getSub_shifts().size() == 0))
                    return true;
                else if (!shifts.get(i).is_holiday() && (shifts.get(i).getSub_shifts() != null && shifts.get(i).getSub_shifts().size() > 0) )
                    return true;
            }

        }
        // A non-empty title alone counts as pending data, even when every day is blank and both
        // holiday lists are empty.
        if(draftTitle!=null && !draftTitle.isEmpty())
            return true;
        return false;
    }

    /**
     * Serializes the new-shift fields to JSON and stores the string under DRAFT_SHIFT. It sets
     * HAS_DRAFT_SHIFT to true and writes a display name under DRAFT_SHIFT_NAME, then empties the
     * in-memory fields. While isEditing is true the whole method does nothing, so working on an
     * existing shift never overwrites the stored draft. The keys written here are the ones
     * loadDraft reads back.
     */
    public static void saveDraft() {

        if(!isEditing){

            try {

                JSONArray holidayIdsJArray = new JSONArray();
                // Each id is wrapped in an object holding only an "id" key instead of being
                // written as a bare number. loadDraft reads it back with getLong("id"); for ids 4
                // and 9 the array holds two such objects.
                if (holidayExceptionIds.size() > 0) {
                    for (int i = 0; i < holidayExceptionIds.size(); i++) {
                        JSONObject holidayObj = new JSONObject();
                        holidayObj.put("id", holidayExceptionIds.get(i));
                        holidayIdsJArray.put(holidayObj);
                    }
                }

                JSONArray shiftHolidaysJArray = new JSONArray();
                if (shiftHolidays.size() > 0) {
                    for (int i = 0; i < shiftHolidays.size(); i++) {
                        JSONObject holidayObj = new JSONObject();
                        // persianYear is saved alongside date and title so that loadDraft can map
                        // each entry back into a full InternalHolidayModel. submitShift later
                        // leaves this field out of the body.
                        holidayObj.put("date", shiftHolidays.get(i).getDate());
                        holidayObj.put("title", shiftHolidays.get(i).getTitle());
                        holidayObj.put("persianYear", shiftHolidays.get(i).getPersianYear());

                        shiftHolidaysJArray.put(holidayObj);
                    }
                }

                JSONArray dayOfWeekJArray = new JSONArray();
                JSONArray subShiftJArray = new JSONArray();
                for (int i = 0; i < shifts.size(); i++) {
                    JSONObject dayOfWeekObj = new JSONObject();

                    // dayModel ends up as the very object stored in shifts, not a copy. The
                    // setSub_shifts call below therefore changes the live day in memory as well as
                    // the draft.
                    DayOfWeekModel dayModel = new DayOfWeekModel();
                    dayModel = shifts.get(i);

                    // The two branches are exact complements, so every day starts from a fresh
                    // sub-shift array. Holiday days and days without sub-shifts are written with
                    // an empty sub_shifts array. A holiday day that had sub-shifts also loses them
                    // in memory through dayModel. Example: a holiday day with two sub-shifts is
                    // saved as is_holiday true with sub_shifts empty.
                    if ((shifts.get(i).is_holiday()) || (shifts.get(i).getSub_shifts() == null || shifts.get(i).getSub_shifts().size() == 0)) {
                        dayModel.setSub_shifts(new ArrayList<SubShiftModel>());
                        subShiftJArray = new JSONArray();
                    } else if (!shifts.get(i).is_holiday() && (shifts.get(i).getSub_shifts() != null && shifts.get(i).getSub_shifts().size() > 0)) {
                        subShiftJArray = new JSONArray();
                        for (int j = 0; j < shifts.get(i).getSub_shifts().size(); j++) {
                            SubShiftModel subShiftModel = new SubShiftModel();
                            subShiftModel = (SubShiftModel) shifts.get(i).getSub_shifts().get(j);
                            // Each sub-shift is turned into a JSONObject by JsonMapper. loadDraft
                            // turns whole days back into models with JsonMapper too, so the
                            // sub-shift keys in the draft have to be the ones the mapper both
                            // writes and reads.
                            JsonMapper mapper = new JsonMapper();
                            JSONObject subShiftObj = mapper.toJsonObject(subShiftModel);
                            subShiftJArray.put(subShiftObj);
                        }
                    }

                    dayOfWeekObj.put("day", dayModel.getDay());
                    dayOfWeekObj.put("is_holiday", dayModel.is_holiday());
                    dayOfWeekObj.put("sub_shifts", subShiftJArray);

                    dayOfWeekJArray.put(dayOfWeekObj);
                }


                // These are the top-level keys of a draft. loadDraft reads title, has_holiday,
                // has_overtime_in_holiday, shifts, holiday_exceptions and shift_holidays with
                // throwing getters, so dropping any of them here makes later loads stop with a
                // JSONException.
                JSONObject jShiftObject = new JSONObject();
                jShiftObject.put("title", draftTitle);
                jShiftObject.put("has_overtime_in_holiday", hasOvertimeInHoliday);
                jShiftObject.put("shifts", dayOfWeekJArray);
                jShiftObject.put("holiday_exceptions", holidayIdsJArray);
                jShiftObject.put("shift_holidays", shiftHolidaysJArray);
                jShiftObject.put("has_holiday", hasHoliday);

                String draftShiftStr = jShiftObject.toString();

                // loadDraft checks HAS_DRAFT_SHIFT before it reads DRAFT_SHIFT, so both keys are
                // written together. Reusing the same keys means a new save replaces any earlier
                // draft.
                PreferenceStore preferenceStore = new PreferenceStore(DingApplication.getInstance().getAppContext());
                preferenceStore.putString(PreferenceKey.DRAFT_SHIFT.toString(), draftShiftStr);
                preferenceStore.putBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString(), true);
                // The stored name falls back to the draft_shift_title resource text when the title
                // is empty.
                if (!draftTitle.isEmpty() && draftTitle != null) {
                    preferenceStore.putString(PreferenceKey.DRAFT_SHIFT_NAME.toString(), draftTitle);
                } else {
                    preferenceStore.putString(PreferenceKey.DRAFT_SHIFT_NAME.toString(), DingApplication.getInstance().getAppContext().getResources().getString(R.string.draft_shift_title));
                }

                Log.d("SAVE DATA", draftShiftStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // the shift in memory is cleared once it is stored as a draft
            shiftHolidays = new ArrayList<InternalHolidayModel>();
            // The reset runs after the try block, so it also happens when building the JSON threw
            // and nothing was stored. Lists are replaced with new objects rather than cleared, so
            // a screen still holding a reference to an old list keeps its contents. hasHoliday,
            // isEditing and editShiftId keep their values.
            holidayExceptionIds = new ArrayList<>();
            editedShiftHolidays = new ArrayList<InternalHolidayModel>();
            editedHolidays = new ArrayList<>();
            draftTitle = "";
            shifts = new ArrayList<>();
            officialHolidays = new ArrayList<OfficialHolidayModel>();
            hasOvertimeInHoliday = false;

        }

    }


    /**
     * Deletes one attendance request; the shiftId parameter fills the item slot of the URL. Owners
     * use the owner template and everyone else the employee template, based on isOwner at call
     * time. The callback checks isOwner again when the response arrives.
     */
    public static void deleteAttendanceRequest(final String token, final int nodeId, final long shiftId, final RegisterCallback callback) {
        final ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        String url = String.format(AppConstants.OWNER_NODE_ATTENDANCE_REQUEST_ITEM_URL, nodeId, shiftId);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_ATTENDANCE_REQUEST_ITEM_URL, nodeId, shiftId);
        }
        ApiRequest request = new ApiRequest(url, AppConstants.REMOVE_ATTENDANCE_REQUEST, null, token, resultCallback);
        request.delete();

    }

    /**
     * Restores the fields written by saveDraft when HAS_DRAFT_SHIFT is set. Without that flag
     * every field stays as it is and draftLoaded is not touched. officialHolidays and the two
     * edit-mode lists are not part of a draft and are never changed here.
     */
    public static void loadDraft() {

        PreferenceStore preferenceStore = new PreferenceStore(DingApplication.getInstance().getAppContext());
        if (preferenceStore.getBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString())) {

            String shiftPackage;
            shiftPackage = preferenceStore.getString(PreferenceKey.DRAFT_SHIFT.toString());

            try {

                // The title and both flags are assigned before any array is parsed. A
                // JSONException partway through leaves those values from the draft mixed with
                // whatever lists were already in memory, and draftLoaded is not set.
                JSONObject jsonObject = new JSONObject(shiftPackage);
                draftTitle = jsonObject.getString("title");
                hasHoliday = jsonObject.getBoolean("has_holiday");
                hasOvertimeInHoliday = jsonObject.getBoolean("has_overtime_in_holiday");

                JSONArray dayOfWeekJArr = jsonObject.getJSONArray("shifts");
                // An empty shifts array leaves the previous list in place instead of clearing it.
                // A non-empty array replaces the list with a new object built one day at a time.
                if (dayOfWeekJArr.length() > 0) {
                    shifts = new ArrayList<>();
                    for (int i = 0; i < dayOfWeekJArr.length(); i++) {
                        JSONObject dayOfWeekObj = dayOfWeekJArr.getJSONObject(i);
                        String dayOfWeekStr = dayOfWeekObj.toString();
                        JsonMapper mapper = new JsonMapper();
                        DayOfWeekModel dayOfWeekModel = (DayOfWeekModel) mapper.fromJson(dayOfWeekStr, DayOfWeekModel.class);
                        shifts.add(dayOfWeekModel);
                    }
                }

                JSONArray holidayIdJArr = jsonObject.getJSONArray("holiday_exceptions");
                // Unlike shifts, both holiday lists are cleared in place before refilling, so an
                // empty array in the draft leaves them empty.
                holidayExceptionIds.clear();
                if (holidayIdJArr.length() > 0) {
                    for (int i = 0; i < holidayIdJArr.length(); i++) {
                        JSONObject holidayIdObj = holidayIdJArr.getJSONObject(i);
                        holidayExceptionIds.add(holidayIdObj.getLong("id"));
                    }
                }

                JSONArray shiftHolidaysJArr = jsonObject.getJSONArray("shift_holidays");
                shiftHolidays.clear();
                if (shiftHolidaysJArr.length() > 0) {
                    for (int i = 0; i < shiftHolidaysJArr.length(); i++) {

                        JsonMapper mapper = new JsonMapper();
                        // Each stored object goes back through JsonMapper, so date, title and
                        // persianYear reach the model only under the key names the mapper expects.
                        InternalHolidayModel holidayModel = (InternalHolidayModel) mapper.fromJson(shiftHolidaysJArr.getJSONObject(i).toString(), InternalHolidayModel.class);
                        shiftHolidays.add(holidayModel);

                    }
                }

                draftLoaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds the shift JSON from the static fields and sends it. A new shift goes to the node's
     * shift URL through postWithAuth; while isEditing it goes to the item URL for editShiftId
     * through putWithAuth. Title and overtime flag come from the parameters, not from draftTitle
     * or the shadowed static field. An empty shifts list is reported to callback and nothing is
     * sent. Holiday days have their sub-shifts emptied in memory while the body is built.
     */
    public static void submitShift(final String token, final int nodeId, String shiftTitle, boolean hasOvertimeInHoliday, final RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_SHIFT_ALT_URL, nodeId);
        // The edit URL takes editShiftId, which fetchShiftForEdit sets together with isEditing.
        if (isEditing) {
            url = String.format(AppConstants.OWNER_NODE_SHIFT_ITEM_ALT2_URL, nodeId, editShiftId);
        }

        try {
            JSONArray holidayIdsJArray = new JSONArray();
            // In edit mode every listed official holiday is sent with its current status as
            // is_holiday. For a new shift only the exceptions are listed, each one forced to
            // is_holiday false. Example: ids 4 and 9 for a new shift become two objects, each with
            // its id and is_holiday false.
            if (isEditing) {
                if (editedHolidays.size() > 0) {
                    for (int i = 0; i < editedHolidays.size(); i++) {
                        JSONObject holidayObj = new JSONObject();
                        holidayObj.put("id", editedHolidays.get(i).getId());
                        holidayObj.put("is_holiday", editedHolidays.get(i).isStatus());
                        holidayIdsJArray.put(holidayObj);
                    }
                }
            } else {
                if (holidayExceptionIds.size() > 0) {
                    for (int i = 0; i < holidayExceptionIds.size(); i++) {
                        JSONObject holidayObj = new JSONObject();
                        holidayObj.put("id", holidayExceptionIds.get(i));
                        holidayObj.put("is_holiday", false);
                        holidayIdsJArray.put(holidayObj);
                    }
                }
            }

            JSONArray shiftHolidaysJArray = new JSONArray();
            // Edited custom holidays are sent with their id and deleted flag as well as date and
            // title. New ones carry only date and title, and the persianYear kept in drafts is not
            // sent.
            if (isEditing) {
                if (editedShiftHolidays.size() > 0) {

                    for (int i = 0; i < editedShiftHolidays.size(); i++) {
                        JSONObject holidayObj = new JSONObject();
                        holidayObj.put("id", editedShiftHolidays.get(i).getId());
                        holidayObj.put("date", editedShiftHolidays.get(i).getDate());
                        holidayObj.put("title", editedShiftHolidays.get(i).getTitle());
                        holidayObj.put("deleted", editedShiftHolidays.get(i).isDeleted());
                        shiftHolidaysJArray.put(holidayObj);
                    }
                }
            } else {
                if (shiftHolidays.size() > 0) {

                    for (int i = 0; i < shiftHolidays.size(); i++) {
                        JSONObject holidayObj = new JSONObject();
                        holidayObj.put("date", shiftHolidays.get(i).getDate());
                        holidayObj.put("title", shiftHolidays.get(i).getTitle());
                        shiftHolidaysJArray.put(holidayObj);
                    }
                }
            }


            JSONArray dayOfWeekJArray = new JSONArray();
            JSONArray subShiftJArray = new JSONArray();
            // With no days at all the method reports add_shift_error_msg through callback and
            // returns before any request is created.
            if (shifts.size() > 0) {

                for (int i = 0; i < shifts.size(); i++) {

                    String currentDay = "";
                    // The label only fills the placeholder of the subshift_days_incomplete_error
                    // message below. Index 0 maps to sat_day_title and index 6 to fri_day_title;
                    // an index past 6 leaves the label empty.
                    switch (i) {
                        case 0:
                            currentDay = DingApplication.getInstance().getAppContext().getResources().getString(R.string.sat_day_title);
                            break;
                        case 1:
                            currentDay = DingApplication.getInstance().getAppContext().getResources().getString(R.string.sun_day_title);
                            break;
                        case 2:
                            currentDay = DingApplication.getInstance().getAppContext().getResources().getString(R.string.mon_day_title);
                            break;
                        case 3:
                            currentDay = DingApplication.getInstance().getAppContext().getResources().getString(R.string.thu_day_title);
                            break;
                        case 4:
                            currentDay = DingApplication.getInstance().getAppContext().getResources().getString(R.string.wed_day_title);
                            break;
                        case 5:
                            currentDay = DingApplication.getInstance().getAppContext().getResources().getString(R.string.tus_day_title);
                            break;
                        case 6:
                            currentDay = DingApplication.getInstance().getAppContext().getResources().getString(R.string.fri_day_title);
                            break;
                    }

                    JSONObject dayOfWeekObj = new JSONObject();
                    DayOfWeekModel dayModel = new DayOfWeekModel();
                    // dayModel is the live object from shifts, so the next branch empties the
                    // sub-shifts of holiday days in memory, not only in the body.
                    dayModel = shifts.get(i);

                    // This is the same split as in saveDraft. Each day gets its own fresh array:
                    // empty for holiday days and for days without sub-shifts, otherwise one
                    // JsonMapper object per sub-shift. Example: a working day with one sub-shift
                    // yields sub_shifts of length 1, and a day marked holiday yields an empty
                    // array.
                    if ((shifts.get(i).is_holiday()) || (shifts.get(i).getSub_shifts() == null || shifts.get(i).getSub_shifts().size() == 0)) {
                        dayModel.setSub_shifts(new ArrayList<SubShiftModel>());
                        subShiftJArray = new JSONArray();
                    } else if (!shifts.get(i).is_holiday() && (shifts.get(i).getSub_shifts() != null && shifts.get(i).getSub_shifts().size() > 0)) {

                        subShiftJArray = new JSONArray();
                        for (int j = 0; j < shifts.get(i).getSub_shifts().size(); j++) {
                            SubShiftModel subShiftModel = new SubShiftModel();
                            subShiftModel = (SubShiftModel) shifts.get(i).getSub_shifts().get(j);
                            JsonMapper mapper = new JsonMapper();
                            JSONObject subShiftObj = mapper.toJsonObject(subShiftModel);
                            subShiftJArray.put(subShiftObj);
                        }

                    } else {
                        callback.onRegisterResultListener(true, String.format(DingApplication.getInstance().getAppContext().getResources().getString(R.string.subshift_days_incomplete_error), currentDay));
                    }

                    dayOfWeekObj.put("day", dayModel.getDay());
                    dayOfWeekObj.put("is_holiday", dayModel.is_holiday());
                    dayOfWeekObj.put("sub_shifts", subShiftJArray);

                    dayOfWeekJArray.put(dayOfWeekObj);
                }
            } else {
                callback.onRegisterResultListener(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.add_shift_error_msg));
                return;
            }


            // Same top-level keys as a draft. The two holiday arrays take the per-mode shapes
            // built above, and title and overtime come from the parameters.
            JSONObject jObjectShiftPkg = new JSONObject();
            jObjectShiftPkg.put("title", shiftTitle);
            jObjectShiftPkg.put("has_overtime_in_holiday", hasOvertimeInHoliday);
            jObjectShiftPkg.put("shifts", dayOfWeekJArray);
            jObjectShiftPkg.put("holiday_exceptions", holidayIdsJArray);
            jObjectShiftPkg.put("shift_holidays", shiftHolidaysJArray);
            jObjectShiftPkg.put("has_holiday", hasHoliday);

            // The edit and create paths differ only in the request tag, the send method and what
            // the callback does on success. Both send the same body through ApiRequest3 with the
            // token.
            if (isEditing) {
                final ResultCallback2 resultCallback2 = new ResultCallback2() {
                    @Override
                    public void onResult(boolean isError, String result) {

                        if (isError && DingApplication.getInstance().isOwner() ) {
                            if (result.contains("neterror")) {
                                AppHelper.networkErrorPending = true;
                                AppHelper.openMainActivity();
                                return;
                            } else if (result.contains("timeouterror")) {
                                AppHelper.networkErrorPending = true;
                                AppHelper.openMainActivity();
                                return;
                            } else if (result.contains("servererror")) {
                                AppHelper.networkErrorPending = true;
                                AppHelper.openMainActivity();
                                return;
                            }

                        }else if (isError && !DingApplication.getInstance().isOwner()){

                            if (result.contains("neterror")) {
                                result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                            } else if ((result.contains("timeouterror"))) {
                                result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                            } else if ((result.contains("servererror"))) {
                                result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                            }

                        }

                        AppHelper.networkErrorPending = false;
                        // Only a successful edit puts editShiftId back to 0, and isEditing is not
                        // changed here. After an error the id stays set, so a repeated submission
                        // targets the same shift.
                        if (!isError) {
                            editShiftId = 0;
                        }
                        callback.onRegisterResultListener(isError, result);
                    }
                };
                ApiRequest3 request = new ApiRequest3(url, AppConstants.MANAGER_EDIT_SHIFT_REQUEST, jObjectShiftPkg, resultCallback2);
                request.putWithAuth(token);
            } else {
                ResultCallback2 resultCallback2 = new ResultCallback2() {
                    @Override
                    public void onResult(boolean isError, String result) {
                        if (isError && DingApplication.getInstance().isOwner() ) {
                            if (result.contains("neterror")) {
                                AppHelper.networkErrorPending = true;
                                AppHelper.openMainActivity();
                                return;
                            } else if (result.contains("timeouterror")) {
                                AppHelper.networkErrorPending = true;
                                AppHelper.openMainActivity();
                                return;
                            } else if (result.contains("servererror")) {
                                AppHelper.networkErrorPending = true;
                                AppHelper.openMainActivity();
                                return;
                            }

                        }else if (isError && !DingApplication.getInstance().isOwner()){

                            if (result.contains("neterror")) {
                                result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                            } else if ((result.contains("timeouterror"))) {
                                result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                            } else if ((result.contains("servererror"))) {
                                result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                            }

                        }

                        AppHelper.networkErrorPending = false;
                        callback.onRegisterResultListener(isError, result);

                    }
                };
                ApiRequest3 request = new ApiRequest3(url, AppConstants.MANAGER_ADD_SHIFT_REQUEST, jObjectShiftPkg, resultCallback2);
                request.postWithAuth(token);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onRegisterResultListener(true,"خطا در اطلاعات ارسالی");
        }

    }

    /**
     * Fetches shift shiftId and, on success, loads its title, flags and days into the static
     * fields and marks that shift as the one being edited. On success callback gets false with an
     * empty string, not the response body, so callers read the loaded data from the static fields.
     * The holiday lists and the edit-mode holiday lists are left untouched.
     */
    public static void fetchShiftForEdit(final String token, final int nodeId, final long shiftId, final RegisterCallback callback) {
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (!isError) {
                    AppHelper.networkErrorPending = false;
                    try {
                        // Edit mode and the id are set before parsing starts. A malformed body
                        // still leaves isEditing true and editShiftId pointing at this shift, even
                        // though callback then reports an error.
                        isEditing = true;
                        editShiftId = shiftId;
                        JSONObject jObject = new JSONObject(result);
                        draftTitle = jObject.getString("title");
                        hasOvertimeInHoliday = jObject.getBoolean("has_overtime_in_holiday");
                        hasHoliday = jObject.getBoolean("has_holiday");

                        JSONArray dayOfWeekJArr = jObject.getJSONArray("shifts");
                        // An empty days array is reported with a fixed error string and leaves
                        // shifts unchanged, although the title and flags above have already been
                        // replaced.
                        if (dayOfWeekJArr.length() > 0) {
                            shifts = new ArrayList<>();
                            for (int i = 0; i < dayOfWeekJArr.length(); i++) {
                                JSONObject dayOfWeekObj = dayOfWeekJArr.getJSONObject(i);
                                String dayOfWeekStr = dayOfWeekObj.toString();
                                JsonMapper mapper = new JsonMapper();
                                DayOfWeekModel dayOfWeekModel = (DayOfWeekModel) mapper.fromJson(dayOfWeekStr, DayOfWeekModel.class);
                                shifts.add(dayOfWeekModel);
                            }
                            callback.onRegisterResultListener(false, "");
                        } else {
                            callback.onRegisterResultListener(true, "خطا در فرمت اطلاعات دریافتی");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onRegisterResultListener(true, "خطا در فرمت اطلاعات دریافتی");
                    }
                }else{

                    // Applies the same error rule as the other callbacks, except that this path
                    // never clears networkErrorPending; only the success branch resets it.
                    if (isError && DingApplication.getInstance().isOwner() ) {
                        if (result.contains("neterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (result.contains("timeouterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (result.contains("servererror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        }

                    }else if (isError && !DingApplication.getInstance().isOwner()){

                        if (result.contains("neterror")) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if ((result.contains("timeouterror"))) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if ((result.contains("servererror"))) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        }

                    }

                    callback.onRegisterResultListener(isError, result);
                }

            }
        };

        String url = String.format(AppConstants.OWNER_NODE_SHIFT_ITEM_URL, nodeId, shiftId);
        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_GET_SHIFT_REQUEST, null, token, resultCallback);
        request.fetch();

    }

    /**
     * Fetches the custom holidays of one shift, with nodeId, shiftId and holidayId filling the
     * template in that order. The raw response goes to callback, and the static shiftHolidays
     * lists are not filled here.
     */
    public static void fetchShiftInternalHolidays(final String token, final int nodeId, final long shiftId, final int holidayId, final RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_SHIFT_INTERNAL_HOLIDAY_URL, nodeId, shiftId, holidayId);
        ResultCallback2 callback2 = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        ApiRequest apiRequest = new ApiRequest(url, AppConstants.MANAGER_GET_SHIFT_INTHOL_REQUEST, null, token, callback2);
        apiRequest.fetch();
    }

    /**
     * Official-holiday counterpart of fetchShiftInternalHolidays. It uses the same three format
     * arguments in the same order, but its own template and its own request tag.
     */
    public static void fetchShiftOfficialHolidays(final String token, final int nodeId, final long shiftId, final int holidayId, final RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_SHIFT_OFFICIAL_HOLIDAY_URL, nodeId, shiftId, holidayId);
        ResultCallback2 callback2 = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        ApiRequest apiRequest = new ApiRequest(url, AppConstants.MANAGER_GET_SHIFT_OFFHOL_REQUEST, null, token, callback2);
        apiRequest.fetch();
    }

    /**
     * Posts a new employee to the same URL template that fetchNodeEmployees reads from. The body
     * is produced by JsonMapper from employeeModel, so its keys follow that model's mapping.
     */
    public static void addEmployee(final String token, final int currentNode, EmployeeAddModel employeeModel, final RegisterCallback callback) {

        String url = String.format(AppConstants.OWNER_NODE_EMPLOYEE_URL, currentNode);
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        JsonMapper mapper = new JsonMapper();
        JSONObject postBody = mapper.toJsonObject(employeeModel);
        ApiRequest3 request = new ApiRequest3(url, AppConstants.MANAGER_ADD_EMPLOYEE, postBody, resultCallback);
        request.postWithAuth(token);
    }

    /**
     * Deletes employee employeeId from node currentNode through the employee item template. The
     * callback forwards the raw response.
     */
    public static void removeEmployee(final String token, final int currentNode, final long employeeId, final RegisterCallback callback) {

        String url = String.format(AppConstants.OWNER_NODE_EMPLOYEE_ITEM_URL, currentNode, employeeId);
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_REMOVE_EMPLOYEE, null, token, resultCallback);
        request.delete();
    }

    /**
     * Updates employee employeeId through putWithAuth, sending a body mapped from employeeModel by
     * JsonMapper to the OWNER_NODE_EMPLOYEE_ITEM_ALT_URL template. That template differs from the
     * one removeEmployee uses.
     */
    public static void updateEmployee(final String token, final int currentNode, final long employeeId, EmployeeAddModel employeeModel, final RegisterCallback callback) {

        String url = String.format(AppConstants.OWNER_NODE_EMPLOYEE_ITEM_ALT_URL, currentNode, employeeId);
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        JsonMapper mapper = new JsonMapper();
        JSONObject postBody = mapper.toJsonObject(employeeModel);
        ApiRequest3 request = new ApiRequest3(url, AppConstants.MANAGER_PUT_EMPLOYEE_PROP, postBody, resultCallback);
        request.putWithAuth(token);
    }

    /**
     * Sends an empty JSON object through putWithAuth to the recover URL. Node and employee are
     * named by the URL alone, and the body carries no fields.
     */
    public static void recoverEmployee(final String token, final int currentNode, final long employeeId, final RegisterCallback callback) {

        String url = String.format(AppConstants.OWNER_NODE_EMPLOYEE_RECOVER_URL, currentNode, employeeId);
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        JSONObject jsonObject = new JSONObject();
        ApiRequest3 request = new ApiRequest3(url, AppConstants.MANAGER_READD_EMPLOYEE, jsonObject, resultCallback);
        request.putWithAuth(token);
    }

    /**
     * Posts an empty JSON object to the node's add-as-employee URL. The request needs nothing but
     * the node id and the token.
     */
    public static void addOwnerAsEmployee(String token, int nodeId, RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_ADD_AS_EMPLOYEE_URL, nodeId);

        ResultCallback2 resultCallback2 = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        JSONObject postBody = new JSONObject();
        ApiRequest3 request = new ApiRequest3(url, AppConstants.SET_OWNER_AS_EMPLOYEE_REQUEST, postBody, resultCallback2);
        request.postWithAuth(token);
    }

    /**
     * Sends owner_description to the attendance-request item URL, with employeeId filling that
     * URL's item slot. The body is a string map rather than a JSONObject. The request reuses the
     * MANAGER_PUT_EMPLOYEE_SHIFT tag that assignShift also uses.
     */
    public static void updateOwnerDescription(String token, int nodeId, long employeeId, String descriptionTxt, RegisterCallback callback) {

        String url = String.format(AppConstants.OWNER_NODE_ATTENDANCE_REQUEST_ITEM_URL, nodeId, employeeId);
        HashMap<String, String> params = new HashMap<>();
        params.put("owner_description", descriptionTxt);

        ResultCallback2 resultCallback2 = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        ApiRequest3 request = new ApiRequest3(url, AppConstants.MANAGER_PUT_EMPLOYEE_SHIFT, params, resultCallback2);
        request.putWithAuth(token);

    }

    /**
     * Sends a body whose "id" is the chosen shift to the employee's shift URL through putWithAuth.
     * If building the body throws a JSONException, the error is only printed: nothing is sent and
     * callback is never called.
     */
    public static void assignShift(final String token, final int nodeId, final long employeeId, final long shiftId, RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_EMPLOYEE_SHIFT_URL, nodeId, employeeId);

        try {
            JSONObject postBody = new JSONObject();
            // a shift id of 0 clears the employee's shift
            if (shiftId == 0) {
                postBody.put("id", null);
            } else {
                postBody.put("id", shiftId);
            }

            ResultCallback2 callback2 = new ResultCallback2() {
                @Override
                public void onResult(boolean isError, String result) {
                    if (isError && DingApplication.getInstance().isOwner() ) {
                        if (result.contains("neterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (result.contains("timeouterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (result.contains("servererror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        }

                    }else if (isError && !DingApplication.getInstance().isOwner()){

                        if (result.contains("neterror")) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if ((result.contains("timeouterror"))) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if ((result.contains("servererror"))) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        }

                    }

                    AppHelper.networkErrorPending = false;
                    callback.onRegisterResultListener(isError, result);

                }
            };

            ApiRequest3 request = new ApiRequest3(url, AppConstants.MANAGER_PUT_EMPLOYEE_SHIFT, postBody, callback2);
            request.putWithAuth(token);


        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Fetches the node's live list after cancelling earlier requests under
     * MANAGER_GET_EMPLOYEE_INFO. Owners and others use different templates, chosen from isOwner at
     * call time.
     */
    public static void fetchLiveList(String token, int nodeId, RegisterCallback callback) {
        DingApplication.getInstance().cancelAllRequests(AppConstants.MANAGER_GET_EMPLOYEE_INFO);
        String url = String.format(AppConstants.OWNER_NODE_LIVE_ALT_URL, nodeId);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_LIVE_ALT_URL, nodeId);
        }

        ResultCallback2 resultCallback2 = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        ApiRequest request = new ApiRequest(url, AppConstants.MANAGER_GET_EMPLOYEE_INFO, null, token, resultCallback2);
        request.fetch();
    }

    /**
     * Fetches one page of requests of the kind named by nodeKey, which fills the template's second
     * slot after nodeId. Owners and others use different templates.
     */
    public static void fetchRequestsPage(String token, int nodeId, String nodeKey, String page, RegisterCallback callback) {
        // Shares a cancel tag with fetchAttendanceRequestsPage, so starting either one cancels the other's
        // pending request.
        DingApplication.getInstance().cancelAllRequests(AppConstants.REQUEST_LEAVEMISSION_LEAVE);
        String url = String.format(AppConstants.OWNER_NODE_REQUEST_ALT2_URL, nodeId, nodeKey);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_REQUEST_ALT_URL, nodeId, nodeKey);
        }
        // The page is appended as a query parameter after formatting, so page "3" adds ?page=3 to
        // whatever the template produced. The template therefore must not already carry its own
        // query string.
        url += "?page=" + page;
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        ApiRequest request = new ApiRequest(url, AppConstants.REQUEST_LEAVEMISSION_LEAVE, null, token, resultCallback);
        request.fetch();

    }

    /**
     * Fetches one page of attendance requests, using the owner or the employee template depending
     * on the role.
     */
    public static void fetchAttendanceRequestsPage(String token, int nodeId, String page, RegisterCallback callback) {
        // This cancels requests under REQUEST_LEAVEMISSION_LEAVE, but the request below is queued
        // under REQUEST_LEAVEMISSION_ATTENDANCE. A later call here therefore does not cancel an
        // earlier attendance page, and fetchRequestsPage does not cancel it either.
        DingApplication.getInstance().cancelAllRequests(AppConstants.REQUEST_LEAVEMISSION_LEAVE);
        String url = String.format(AppConstants.OWNER_NODE_ATTENDANCE_REQUEST_URL, nodeId);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_ATTENDANCE_REQUEST_URL, nodeId);
        }
        url += "?page=" + page;
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        ApiRequest request = new ApiRequest(url, AppConstants.REQUEST_LEAVEMISSION_ATTENDANCE, null, token, resultCallback);
        request.fetch();


    }

    /**
     * Fetches the request types available for shiftId, which is passed as a string. The request is
     * tagged REQUEST_LEAVE_TYPE, the same tag fetchRequestDetail uses.
     */
    public static void fetchRequestTypes(String token, int nodeId, String shiftId, RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_REQUEST_TYPES_URL, nodeId, shiftId);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_REQUEST_TYPES_URL, nodeId, shiftId);
        }
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        ApiRequest request = new ApiRequest(url, AppConstants.REQUEST_LEAVE_TYPE, null, token, resultCallback);
        request.fetch();


    }

    /**
     * Posts a filled form as a string map. formId picks the endpoint after nodeId, and owners and
     * others post to different templates.
     */
    public static void submitFormData(String token, int nodeId, String formId, HashMap<String, String> postData, RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_REQUEST_URL, nodeId, formId);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_REQUEST_URL, nodeId, formId);
        }
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        ApiRequest3 request = new ApiRequest3(url, AppConstants.REQUEST_LEAVE_POSTADD, postData, resultCallback);
        request.postWithAuth(token);

    }

    /**
     * Posts an attendance request built from string params. Only the employee template is used
     * whatever the role, while the callback still applies the owner branch when the current user
     * is an owner.
     */
    public static void submitForm(final String token, final int nodeId, HashMap<String, String> postParams, RegisterCallback callback) {

        String url = String.format(AppConstants.EMPLOYEE_NODE_ATTENDANCE_REQUEST_ALT_URL, nodeId);

        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        ApiRequest3 request = new ApiRequest3(url, AppConstants.REQUEST_ATTENDANCE_POSTADD, postParams, resultCallback);
        request.postWithAuth(token);
    }

    /**
     * Fetches one request by deatilId, with shiftId as a string in the template's second slot.
     * Owners and others use different templates.
     */
    public static void fetchRequestDetail(String token, int nodeId, String shiftId, long deatilId, RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_REQUEST_DETAIL_URL, nodeId, shiftId, deatilId);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_REQUEST_DETAIL_URL, nodeId, shiftId, deatilId);
        }
        ResultCallback2 resultCallback = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {

                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);
            }
        };

        ApiRequest request = new ApiRequest(url, AppConstants.REQUEST_LEAVE_TYPE, null, token, resultCallback);
        request.fetch();
    }

    /**
     * Sends the new status, with the comment as description, to one request item; nodeKey and
     * shiftId fill the slots after nodeId in that order. Only the owner template is used. If
     * building the body throws a JSONException, nothing is sent and callback is never called.
     */
    public static void updateRequestStatus(String token, int nodeId, long shiftId, String status, String comment, String nodeKey, RegisterCallback callback) {
        String requestUrl = String.format(AppConstants.OWNER_NODE_REQUEST_DETAIL_ALT_URL, nodeId, nodeKey, shiftId);

        try {
            JSONObject updateBody = new JSONObject();
            updateBody.put("status", status);
            updateBody.put("description", comment);

            ResultCallback2 resultCallback = new ResultCallback2() {
                @Override
                public void onResult(boolean isError, String result) {

                    if (isError && DingApplication.getInstance().isOwner() ) {
                        if (result.contains("neterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (result.contains("timeouterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (result.contains("servererror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        }

                    }else if (isError && !DingApplication.getInstance().isOwner()){

                        if (result.contains("neterror")) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if ((result.contains("timeouterror"))) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if ((result.contains("servererror"))) {
                            result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        }

                    }

                    AppHelper.networkErrorPending = false;
                    callback.onRegisterResultListener(isError, result);
                }
            };

            ApiRequest3 request = new ApiRequest3(requestUrl, AppConstants.REQUEST_LEAVE_PUT, updateBody, resultCallback);
            request.putWithAuth(token);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Fetches the live detail of one employee, using the owner or the employee template depending
     * on the role. Earlier requests under MANAGE_LIVE_LIST are not cancelled.
     */
    public static void fetchLiveDetail(String token, int nodeId, long employeeId, RegisterCallback callback) {
        String url = String.format(AppConstants.OWNER_NODE_LIVE_URL, nodeId, employeeId);
        if (!DingApplication.getInstance().isOwner()) {
            url = String.format(AppConstants.EMPLOYEE_NODE_LIVE_URL, nodeId, employeeId);
        }

        ResultCallback2 resultCallback2 = new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {


                if (isError && DingApplication.getInstance().isOwner() ) {
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }

                }else if (isError && !DingApplication.getInstance().isOwner()){

                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("timeouterror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if ((result.contains("servererror"))) {
                        result = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }

                }

                AppHelper.networkErrorPending = false;
                callback.onRegisterResultListener(isError, result);

            }
        };

        ApiRequest request = new ApiRequest(url, AppConstants.MANAGE_LIVE_LIST, null, token, resultCallback2);
        request.fetch();

    }

}
