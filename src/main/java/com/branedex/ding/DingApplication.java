/*
 * Holds process-wide state and helpers for the app. onCreate stores the instance that getInstance
 * returns, then tags crash reports with device and user details. Network calls share one lazily
 * built Volley queue. Image loads go through a singleton loader whose downloader sends the bearer
 * token given to initImageLoader. The session helpers read the stored USER_INFO JSON, parse it
 * into AuthInfoModel and pick the node whose id matches getUserNodeId. On first use that id falls
 * back to fetchDefaultUserNodeId, and a logged-out user is sent to SplashActivity.
 */
package com.branedex.ding;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.branedex.ding.Model.AuthInfoModel;
import com.branedex.ding.Model.BasicInfoModel;
import com.branedex.ding.Model.MachineModel;
import com.branedex.ding.Model.UserNode;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AuthImageDownloader;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DingApplication extends Application {

    public static final String TAG = DingApplication.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null before the application object has been created.
     */
    private static DingApplication _instance;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private RequestQueue mRequestQueue;
    /**
     * Both start empty, and empty means not computed yet. The getters therefore keep calling
     * generateDeviceId until it yields a non-empty id.
     */
    private String generatedDeviceId = "", deviceCode = "";
    /**
     * Kept only in memory: null until setBasicInfo is called, and lost when the process ends.
     */
    private BasicInfoModel basicInfo = null;


    /**
     * getApiUrl indexes this array, so with its single entry only urlNumber 0 is valid. Any other
     * index throws ArrayIndexOutOfBoundsException unless the system property override is set.
     */
    private static String[] apiUrls = new String[]{"https://api.service.example/"};
    private static String[] fallbackApiUrls = new String[]{"https://api.service.example/"};
    private static String sellPageUrl = "http://www.product.example/#sell";


    private static String apiBaseUrl = "https://api.service.example/";
    private static String apiBackupUrl = "https://api.service.example/";
    private static String siteUrl = "https://www.product.example";


    public BasicInfoModel getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(BasicInfoModel basicInfo) {
        this.basicInfo = basicInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        // Fabric is set up with the Crashlytics kit first, because the Crashlytics.setString calls
        // in initCrashReporting rely on that kit being registered.
        Fabric.with(this, new Crashlytics());
        initCrashReporting();
    }

    private void initCrashReporting() {
        Crashlytics.setString("Brand", Build.BRAND);
        Crashlytics.setString("Device", Build.DEVICE);
        Crashlytics.setString("Model", Build.MODEL);
        Crashlytics.setString("Id", Build.ID);
        Crashlytics.setString("SDK", Build.VERSION.SDK);
        Crashlytics.setString("Release", Build.VERSION.RELEASE);
        Crashlytics.setString("ClientVersion", this.getVersionName());
        // Calling getUniqueDeviceId here also fills the cached device id at startup.
        Crashlytics.setString("DeviceUniqueCode", getUniqueDeviceId());
        PreferenceStore store = new PreferenceStore(this);
        // The phone number is attached only while the stored login flag is true.
        if (store.getBoolean(PreferenceKey.LOGIN_STATE.toString()))
            Crashlytics.setString("PhoneNumber", store.getString(PreferenceKey.MOBILE_NUMBER.toString()));
    }

    /**
     * One headers map goes both to the display options, as the downloader extra, and to
     * AuthImageDownloader, so each request carries the token passed to this call. The loader is a
     * library singleton whose init does nothing once it is already initialised. To switch to a new
     * token, call destroyImageLoader before calling this again.
     */
    public ImageLoader initImageLoader(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("authorization", "Bearer " + token);
        // Caching is off in memory and on disk, so every display downloads the image again with
        // the current headers. RGB_565 decodes at 2 bytes per pixel instead of 4. Empty URIs and
        // failed loads show ic_not_found.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_not_found)
                .showImageOnFail(R.drawable.ic_not_found)
                .cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .extraForDownloader(headers)
                .build();
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config
                = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new AuthImageDownloader(this, headers))
                .defaultDisplayImageOptions(imageOptions)
                .build();
        imageLoader.init(config);
        return imageLoader;
    }

    public void destroyImageLoader() {
        if (imageLoader != null) {
            // Clearing the field makes getImageLoader return null until initImageLoader runs
            // again.
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    /**
     * When no loader is initialised, the NullPointerException from the first call is caught and
     * only printed.
     */
    public void clearImageCache() {
        try {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static synchronized DingApplication getInstance() {
        return _instance;
    }


    /**
     * Built on first use with the application context, so the queue outlives any activity that
     * adds requests to it.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Each request gets a 5000 ms initial timeout and one retry. Volley's DefaultRetryPolicy grows
     * the timeout by itself times the multiplier, so the retry waits 5000 + 5000 × 1.0 = 10000 ms.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {

        req.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));
        // A null or empty tag falls back to TAG, so cancelAllRequests(TAG) also cancels requests
        // that were queued without a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    public String getApiUrl(int urlNumber) {
        // The system property "ding.api.url" (ending in "/"), when set, replaces the built-in address.
        String apiUrl = System.getProperty("ding.api.url");
        if (apiUrl != null && !apiUrl.isEmpty())
            return apiUrl;
        return apiUrls[urlNumber];
    }

    /**
     * Returns 1 with the current array; indexes below this count are the ones getApiUrl accepts.
     */
    public int getApiUrlCount() {
        if (apiUrls != null)
            return apiUrls.length;
        return 0;
    }

    public String getSellPageUrl() {
        return sellPageUrl;
    }


    public void cancelAllRequests(Object tag) {
        // Nothing is cancelled if no request has created the queue yet.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Each call loads a new Typeface from assets/fonts/IRANSansMobile.ttf; none of the three font
     * getters caches its result.
     */
    public Typeface getIranSansTypeface() {
        return Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "IRANSansMobile.ttf"));
    }

    public Typeface getIranSansFaNumTypeface() {
        return Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "IRANSansMobile(FaNum).ttf"));
    }

    public Typeface getIranSansBoldTypeface() {
        return Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "IRANSansMobile_Bold.ttf"));
    }

    /**
     * Copies getUniqueDeviceId into its own cache. While generation fails both fields stay empty,
     * and each call tries again.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceCode() {
        if (deviceCode.isEmpty())
            deviceCode = getUniqueDeviceId();
        return deviceCode;
    }

    public String getUniqueDeviceId() {
        if (generatedDeviceId == null || generatedDeviceId.isEmpty())
            generatedDeviceId = generateDeviceId();
        return generatedDeviceId;
    }

    // Prefers ANDROID_ID unless it is missing or the known shared value; otherwise uses a build-derived UUID.
    @SuppressLint("NewApi")
    private String generateDeviceId() {
        try {
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String abi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                abi = Build.SUPPORTED_ABIS[0];
            else
                //noinspection deprecation
                abi = Build.CPU_ABI;

            // Seven digits follow the prefix "35", each being a Build field's length mod 10. For
            // example, a BRAND of "google" (6 chars) adds 6 and a 12-char MODEL adds 2, giving a
            // 9-character string.
            String devIDShort = "35" +
                    (Build.BOARD.length() % 10) +
                    (Build.BRAND.length() % 10) +
                    (abi.length() % 10) +
                    (Build.DEVICE.length() % 10) +
                    (Build.MANUFACTURER.length() % 10) +
                    (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10);
            String serial;
            // SERIAL is read by reflection. A missing field, or a null value at toString, throws
            // and ends in the catch block.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The two int hash codes are widened to long and become the UUID's high and low
            // halves. The same build values therefore always give the same UUID string.
            String uuidID = new UUID(devIDShort.hashCode(), serial.hashCode()).toString();

            if (android_id != null && android_id.length() > 0 && !android_id.equals("9774d56d682e549c"))
                return android_id;

            // UUID.toString never returns null or empty, so this branch returns whenever
            // ANDROID_ID was rejected.
            if (uuidID != null && uuidID.length() > 0)
                return uuidID;

            // Any failure, including reflection on SERIAL or an empty ABI list, yields "", and
            // getUniqueDeviceId will call this again on its next use.
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the token from preferences on every call rather than keeping a copy.
     */
    public String getToken() {
        PreferenceStore store = new PreferenceStore(getApplicationContext());
        return store.getString(PreferenceKey.TOKEN_STRING.toString());
    }

    /**
     * Requires the stored login flag. A logged-out call starts SplashActivity with EXIT=true and
     * returns -1, and the node helpers below then compare node ids against -1.
     */
    public int getUserNodeId() {

        PreferenceStore store = new PreferenceStore(getApplicationContext());
        if (store.getBoolean(PreferenceKey.LOGIN_STATE.toString())) {

            int userNode = store.getInt(PreferenceKey.USER_NODE.toString());
            // -1 is treated as no node chosen yet, so the default is resolved and stored.
            if (userNode == -1) {

                int i = fetchDefaultUserNodeId();
                return i;
            }
            return userNode;
        } else {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            return -1;
        }
    }

    /**
     * Picks the first node whose type equals OWNER_ROLE, else the first node, and stores its id
     * under USER_NODE so later getUserNodeId calls skip this parsing. For nodes [{id 7, other
     * type}, {id 9, OWNER_ROLE}] it stores and returns 9; with no owner node it would return 7.
     */
    public int fetchDefaultUserNodeId() {
        try {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
            AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
            for (int i = 0; i < authInfoModel.getNodes().size(); i++) {
                if (authInfoModel.getNodes().get(i).getType().equals(AppConstants.OWNER_ROLE)) {
                    store.putInt(PreferenceKey.USER_NODE.toString(), authInfoModel.getNodes().get(i).getId());
                    return authInfoModel.getNodes().get(i).getId();
                }
            }
            // An empty node list throws here. Like a missing or unparsable USER_INFO, it ends in
            // the catch block and returns -1.
            store.putInt(PreferenceKey.USER_NODE.toString(), authInfoModel.getNodes().get(0).getId());
            return authInfoModel.getNodes().get(0).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Parses USER_INFO again on each call and calls getUserNodeId on every loop pass. The helpers
     * below follow the same pattern and return their default (false, null, an empty list or the
     * resource title) when no node matches or anything throws.
     */
    public boolean canAttendance() {
        try {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
            AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
            for (int i = 0; i < authInfoModel.getNodes().size(); i++) {
                if (authInfoModel.getNodes().get(i).getId() == getUserNodeId()) {
                    return authInfoModel.getNodes().get(i).isCan_attendance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public UserNode getUserNode() {
        try {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
            AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
            for (int i = 0; i < authInfoModel.getNodes().size(); i++) {
                if (authInfoModel.getNodes().get(i).getId() == getUserNodeId()) {
                    return authInfoModel.getNodes().get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean canLocationAttendance() {
        try {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
            AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
            for (int i = 0; i < authInfoModel.getNodes().size(); i++) {
                if (authInfoModel.getNodes().get(i).getId() == getUserNodeId()) {
                    return authInfoModel.getNodes().get(i).getCan_location_attendance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSelfieRequired() {
        try {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
            AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
            for (int i = 0; i < authInfoModel.getNodes().size(); i++) {
                if (authInfoModel.getNodes().get(i).getId() == getUserNodeId()) {
                    return authInfoModel.getNodes().get(i).getIs_selfie_required();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the boolean helpers, this loop does not stop at a match, so the last node with the
     * matching id wins. With no match, or on failure, the empty list is returned.
     */
    public List<MachineModel> getMachines() {
        List<MachineModel> list = new ArrayList<>();
        try {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
            AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
            for (int i = 0; i < authInfoModel.getNodes().size(); i++) {
                if (authInfoModel.getNodes().get(i).getId() == getUserNodeId()) {
                    list = authInfoModel.getNodes().get(i).getMachines();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Starts from the unit_name_title resource and is replaced by the matching node's title when
     * one is found.
     */
    public String getUnitTitle() {
        String string = getResources().getString(R.string.unit_name_title);
        try {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
            AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
            for (int i = 0; i < authInfoModel.getNodes().size(); i++) {
                if (authInfoModel.getNodes().get(i).getId() == getUserNodeId()) {
                    string = authInfoModel.getNodes().get(i).getTitle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Reads the User_TYPE preference rather than USER_INFO; only the exact lowercase value "owner"
     * counts.
     */
    public boolean isOwner() {
        PreferenceStore store = new PreferenceStore(getApplicationContext());
        String userType = store.getString(PreferenceKey.User_TYPE.toString());
        return userType.equals("owner");

    }

    /**
     * Always uses the first node, whatever getUserNodeId selects. There is no try block, so a
     * missing USER_INFO or an empty node list throws to the caller.
     */
    public String getUserFullName() {
        PreferenceStore store = new PreferenceStore(getApplicationContext());
        String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
        AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);

        return authInfoModel.getNodes().get(0).getFirst_name() + " " + authInfoModel.getNodes().get(0).getLast_name();

    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices, so this toast is not seen there.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Toast.makeText(DingApplication.getInstance(), "Terminate", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns "" if the package lookup fails; initCrashReporting sends this value as
     * ClientVersion.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0).
                    versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The integer versionCode is turned into a string; the result is "" if the package lookup
     * fails.
     */
    public String getVersionCode() {
        String versionCode = "";
        try {
            versionCode = String.valueOf(getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0).
                    versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getWebsiteUrl() {
        return "http://www.portal.example/";
    }

    public String getTelegramUrl() {
        return "https://t.me/example_channel";
    }

    public String getInstagramUrl() {
        return "https://www.instagram.com/example.account";
    }

    public String getTermsUrl() {
        return "http://www.portal.example/tos";
    }

}
