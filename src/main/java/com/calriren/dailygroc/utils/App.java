/*
 * Sets up the application process and holds state for the whole process: the shared preferences
 * helper, the current user and a shared number format. onCreate starts the libraries, creates the
 * PrefUtils singleton, and rebuilds the user from preferences when an API key was saved. Every
 * static helper that touches prefUtils depends on onCreate having run first. setUser writes the
 * user's fields to preferences and logout clears them, so the user restored at startup is the last
 * one set.
 */
package com.calriren.dailygroc.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.models.User;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.theah64.bugmailer.core.BugMailer;
import com.theah64.bugmailer.core.BugMailerConfig;
import com.theah64.bugmailer.exceptions.BugMailerException;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {

    public static final String KEY_IS_ALL_PERMISSION_SET = "is_all_permission_set";
    /**
     * Resolved once when the class loads, as a DailyGroc folder under external storage;
     * getBaseFolder creates it on demand.
     */
    private static final File BASE_FOLDER = new File(Environment.getExternalStorageDirectory() + "/DailyGroc");
    public static PrefUtils prefUtils;
    private static User user;
    private static final String TAG = App.class.getSimpleName();

    /**
     * "#.00" always prints two decimals and drops a zero integer part: 12.5 gives "12.50", and 0.5
     * gives ".50".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.00");

    public static final boolean IS_DEBUG_MODE = true;

    /**
     * The flag reads false until setFirstLaunchDone(true) stores it. Because logout clears every
     * preference, the app counts as a first launch again after a logout.
     */
    public static boolean isFirstLaunch(){
        return !prefUtils.getPref().getBoolean(KEY_IS_ALL_PERMISSION_SET, false);
    }

    public static void setFirstLaunchDone(boolean done){
        prefUtils.getEditor().putBoolean(KEY_IS_ALL_PERMISSION_SET, done).commit();
    }


    public static String getBaseFolder() {
        // The path is returned whether or not mkdirs succeeded.
        if (!BASE_FOLDER.exists()) {
            //noinspection ResultOfMethodCallIgnored
            BASE_FOLDER.mkdirs();
        }
        return BASE_FOLDER.getAbsolutePath();
    }


    public static User getCurrentUser() {
        return user;
    }

    /**
     * Keeps the user in memory and saves name, email, mobile, API key and reward points under the
     * User keys, which onCreate reads back on the next start. Passing null throws
     * NullPointerException at the first getter.
     */
    public static void setUser(User loggedInUser) {
        user = loggedInUser;
        final SharedPreferences.Editor editor = prefUtils.getEditor();
        editor.putString(User.KEY_NAME, loggedInUser.getName());
        editor.putString(User.KEY_EMAIL, loggedInUser.getEmail());
        editor.putString(User.KEY_MOBILE, loggedInUser.getMobile());
        editor.putString(User.KEY_API_KEY, loggedInUser.getApiKey());
        editor.putInt(User.KEY_REWARD_POINTS, loggedInUser.getRewardPoints());
        editor.commit();
    }

    public static DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    /**
     * clear() removes every preference in the default file, not only the user fields, including
     * values stored under the PrefUtils keys.
     */
    public static void logout() {
        prefUtils.getEditor().clear().commit();
        user = null;
    }

    private static void initImageLoader(Context context) {
        final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY - 2 is 3, below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder)
                .showImageForEmptyUri(R.drawable.img_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());

        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        // 100 * 1024 * 1024 is 104,857,600 bytes on disk, and the memory cache gets half that.
        // LIFO loads the most recently requested images first.
        config.diskCacheSize(100 * 1024 * 1024);
        config.memoryCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * A guest user, with an API key but no mobile, does not count as logged in.
     */
    public static boolean isLoggedIn() {
        return user != null && !user.isGuest();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        APIRequestBuilder.setBaseUrl(getString(R.string.server_url));

        //Fabric
        Fabric.with(this, new Crashlytics());

        //Calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/lato_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        //Icon fonts...
        Iconify
                .with(new MaterialModule())
                .with(new FontAwesomeModule());

        // This must run before the user restore below and before any static helper here reads
        // prefUtils.
        prefUtils = PrefUtils.getInstance(this);

        final String loggedApiKey = prefUtils.getString(User.KEY_API_KEY);


        // A saved API key marks a past login; reward points default to -1 when none was saved.
        if (loggedApiKey != null) {
            //Getting user
            final String name = prefUtils.getString(User.KEY_NAME);
            final String mobile = prefUtils.getString(User.KEY_MOBILE);
            final String email = prefUtils.getString(User.KEY_EMAIL);
            final int rewardPoints = prefUtils.getPref().getInt(User.KEY_REWARD_POINTS, -1);

            user = new User(name, mobile, email, loggedApiKey, rewardPoints);
        }

        //Initialize image loader
        initImageLoader(this);
        try {
            BugMailer.init(this, new BugMailerConfig("bug.reports@mail.example")
                    .addRecipientEmail("recipient.one@team.example", JSONException.class)
                    .addRecipientEmail("recipient.two@team.example", JSONException.class)
                    .addRecipientEmail("recipient.three@team.example", JSONException.class)
            );
        } catch (BugMailerException e) {
            e.printStackTrace();
        }
    }





    /**
     * Singleton over the default SharedPreferences. The first getInstance call fixes the context
     * used, and later calls return the same object. getString returns null for a missing key.
     */
    public static class PrefUtils {

        public static final String KEY_CART_PRICE = "cart_price";
        public static final String KEY_CART_COUNT = "cart_count";
        public static final String KEY_FAV_COUNT = "fav_count";
        public static final String KEY_REWARDS_AVAILABLE = "rewards_available";
        public static final String KEY_LATEST_VERSION_CODE = "latest_version_code";
        private static final String TAG = PrefUtils.class.getSimpleName();

        private static PrefUtils instance;
        private final SharedPreferences pref;

        private PrefUtils(Context context) {
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        public static PrefUtils getInstance(Context context) {
            if (instance == null) {
                instance = new PrefUtils(context);
            }
            return instance;
        }

        SharedPreferences getPref() {
            return pref;
        }

        public SharedPreferences.Editor getEditor() {
            // Each call returns a new Editor, so changes must be committed on the same Editor that
            // made them.
            return pref.edit();
        }

        String getString(String key) {
            return pref.getString(key, null);
        }

        public boolean getBoolean(final String key) {
            return pref.getBoolean(key, false);
        }

        public SharedPreferences getPreference() {
            return pref;
        }
    }

    /**
     * Writes an int preference synchronously and works only after onCreate has set prefUtils.
     */
    public static void savePref(String key, int value) {
        prefUtils.getEditor().putInt(key, value).commit();
    }
}
