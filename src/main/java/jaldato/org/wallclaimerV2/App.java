/*
 * Sets up app-wide services when the process starts and tracks which activity is in front. It sets
 * remote config defaults and starts a fetch, initializes mobile ads with a test device list, and
 * creates Shortbread. Lifecycle callbacks write the resumed activity into a static field, which
 * the static getters read from anywhere.
 */
package jaldato.org.wallclaimerV2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shortbread.Shortbread;

public class App extends Application {

    /**
     * Set on resume and cleared on pause, so it is null while no activity is resumed.
     */
    private static Activity activeActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        initRemoteConfig();

        initAdmob();

        Shortbread.create(this);

        setupActivityListeners();
    }

    public static Activity getActiveActivity() {
        return activeActivity;
    }

    public static Context getActiveApplicationContext() {
        // Returns null when no activity is resumed, so callers must handle null.
        return getActiveActivity() != null ? getActiveActivity().getApplicationContext() : null;
    }

    private void initAdmob() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Ad requests from devices with these ids are served test ads.
        List<String> testDeviceIds = Arrays.asList("C83EECBAD8021CAD77B6E4DCC07A5490", "8F4E9BFA87E5F4CCA99CA7060E4A3E17", "FCD5C6BF28155A97C9DDFA7143328423");
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

    }

    private void initRemoteConfig() {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        // These defaults apply until fetched values are activated.
        remoteConfigDefaults.put("force_update_required", false);
        remoteConfigDefaults.put("force_new_minimum_version", "92");
        remoteConfigDefaults.put("force_update_store_url", "https://play.google.com/store/apps/details?id=jaldato.org.wallclaimerV2");
        remoteConfigDefaults.put("warning_policy_change",false);
        remoteConfigDefaults.put("show_delete_account_button",false);

        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);

        // Passes 60 seconds as the cache expiration; fetched values take effect only on success,
        // via activate.
        mFirebaseRemoteConfig.fetch(60)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        {
                            System.out.println("remote config is fetched");
                            mFirebaseRemoteConfig.activate();
                        }
                    }
                });
    }

    private void setupActivityListeners() {

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activeActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears the field even while the next activity is starting, and that activity
                // sets it again when it resumes.
                activeActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
