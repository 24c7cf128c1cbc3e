/*
 * Initializes both SDKs once when the app process starts, before any activity or service runs. It
 * gives the sticker SDK a per-install user id, which is kept in the default shared preferences.
 */
package fm.guillaume.pleymojis;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.fenravio.library.Fenravio;

import java.util.UUID;

/**
 * Starts the Facebook SDK and the sticker SDK for every component of the app. The domain and the
 * secret key are resources; the "fenravio.assets.url" setting, when given, replaces the asset
 * host.
 */
public class PleymojisApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        Fenravio.Builder builder = new Fenravio.Builder(this, getString(R.string.fenravio_domain), userId(),
                getString(R.string.fenravio_secret_key));
        // A system property, not a resource, so the override is set for each process; null keeps
        // the builder's default asset host.
        String assetsBaseUrl = System.getProperty("fenravio.assets.url");
        if (assetsBaseUrl != null) {
            builder.setAssetsBaseUrl(assetsBaseUrl);
        }
        Fenravio.init(builder);
    }

    /**
     * A random id made on the first start and kept for this install.
     */
    private String userId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = preferences.getString("fenravio_user_id", null);
        // Clearing the app's data removes the id, so a new one is made and the install counts as a
        // new user.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // apply writes asynchronously, but the id is returned from memory, so this start uses
            // it even before the write is done.
            preferences.edit().putString("fenravio_user_id", userId).apply();
        }
        return userId;
    }
}
