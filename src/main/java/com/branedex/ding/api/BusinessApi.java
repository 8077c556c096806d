/*
 * Sends the owner-side registration requests: checking a device password, reading basic owner
 * info, and registering a business node. Each method builds a URL from an AppConstants value. The
 * two reads go through ApiRequest.fetch, and the registration posts a parameter map through
 * ApiRequest3.postWithAuth. In every method the caller's token is passed along and the (isError,
 * result) pair is forwarded unchanged to the RegisterCallback. No state is kept between calls.
 */
package com.branedex.ding.api;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.R;
import com.branedex.ding.Services.ApiRequest;
import com.branedex.ding.Services.ApiRequest3;
import com.branedex.ding.Services.ResultCallback2;
import com.branedex.ding.constants.AppConstants;

import java.util.HashMap;

public class BusinessApi {

    public static void checkDevicePassword(String businessId, String appId,
                                        String token, final RegisterCallback callback) {
        // OWNER_CHECK_DING_URL is a format template; businessId fills its first placeholder and
        // appId its second, so swapping the arguments changes the URL.
        String url = String.format(AppConstants.OWNER_CHECK_DING_URL,
                businessId, appId);
        // Here the token goes to the ApiRequest constructor, with null for the parameter map,
        // whereas registerBusiness hands its token to ApiRequest3 only at postWithAuth.
        new ApiRequest(url, AppConstants.GETCHECKED_REQUEST, null,
                token, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                callback.onRegisterResultListener(isError, result);
            }
        }).fetch();
    }

    public static void fetchBasicInfo(String token, final RegisterCallback callback) {
        String url = AppConstants.OWNER_BASIC_INFO_URL;
        new ApiRequest(url, AppConstants.BASICINFO_REQUEST, null,
                token, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                callback.onRegisterResultListener(isError, result);
            }
        }).fetch();
    }

    public static void registerBusiness(InfoModel model, String token,
                                         String qrCode, String password,
                                         final RegisterCallback callback) {
        String url = AppConstants.OWNER_NODE_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put("qr", qrCode);
        params.put("password", password);
        params.put("title", model.getUnitName());
        params.put("category_id", String.valueOf(model.getCategoryId()));
        params.put("business_id", String.valueOf(model.getJobId()));
        // type_id is optional: a type id of 0 or below leaves the key out of the map rather than
        // sending "0".
        if (model.getTypeId() > 0) {
            params.put("type_id", String.valueOf(model.getTypeId()));
        }
        params.put("city_id", String.valueOf(model.getCityId()));
        params.put("first_name", model.getYourName());
        params.put("last_name", model.getYourLastName());
        // Gender is reduced to one of two words: "male" only when the model's gender text contains
        // the localized male_title string, and "female" for any other text; a null gender would
        // throw a NullPointerException here.
        params.put("gender", model.getGender()
                .contains(DingApplication.getInstance().getAppContext()
                        .getResources().getString(R.string.male_title)) ? "male" : "female");
        params.put("email", "");
        new ApiRequest3(url, AppConstants.ADD_NODE_REQUEST,
                params, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                callback.onRegisterResultListener(isError, result);
            }
        }).postWithAuth(token);
    }
}
