/*
 * Gathers app, OS, device, carrier, location and network details and writes them into an event
 * parameter map through override. Most values come from a CachedInfo instance that the first
 * cached getter call builds and every later call reuses, so those values reflect the moment of
 * that first call. Package name, emulator check, last known location and IP address are instead
 * read afresh on each call. Building CachedInfo performs telephony queries, a possible geocoder
 * lookup and reflective calls into Google Play Services, so the first override call carries that
 * cost.
 */
package com.fenravio.analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenravio.analytics.util.Function;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
* Collects device information that is attached to tracked events.
*/

public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    private static final AnalyticsLogger logger = AnalyticsLogger.getLogger();

    private Context context;
    private CachedInfo cachedInfo;
    /**
     * Starts true and gates both getMostRecentLocation and the location-based country lookup; when
     * false no location is read and lat and lng are left out of the map.
     */
    private boolean locationListening = true;

    public DeviceInfo(Context aContext) {
        context = aContext;
    }

    /*
     * Adds device info to a map of parameters under a few of the defined keys
     */
    public Map<String, Object> override(Map<String,Object> params) {
        // Fills keys in a fixed order into the caller's map and returns that same map; on a fresh
        // DeviceInfo this first getOsName call is what builds CachedInfo.
        Tracker.putOrThrow(params, "platform_name", this.getOsName());
        Tracker.putOrThrow(params, "platform_version", this.getOsVersion());
        Tracker.putOrThrow(params, "app_bundle_id", this.getAppPackageName());
        Tracker.putOrThrow(params, "app_version", this.getVersionName());

        Tracker.putOrThrow(params, "device_brand", this.getBrand());
        Tracker.putOrThrow(params, "device_model", this.getModel());
        Tracker.putOrThrow(params, "device_type", this.getDeviceType());

        Tracker.putOrThrow(params, "max_memory", this.maxMemory());

        Tracker.putOrThrow(params, "is_debug", this.isDebugBuild());
        Tracker.putOrThrow(params, "is_simulator", this.isSimulator());

        // lat and lng are added only when some enabled provider has a last known location, so
        // events may lack both keys.
        Location lastKnown = this.getMostRecentLocation();
        if (lastKnown != null) {
            Tracker.putOrThrow(params, "lat", lastKnown.getLatitude());
            Tracker.putOrThrow(params, "lng", lastKnown.getLongitude());
        }

        // An empty string is stored when no non-loopback address is found or the lookup throws.
        Tracker.putOrThrow(params, "ip", this.getIpAddress());

        Tracker.putOrThrow(params, "sim_carrier_country", this.getSimCarrierCountry());
        Tracker.putOrThrow(params, "sim_carrier_id", this.getSimCarrierId());

        Tracker.putOrThrow(params, "net_carrier_country", this.getNetworkCarrierCountry());
        Tracker.putOrThrow(params, "net_carrier_id", this.getNetworkCarrierId());
        Tracker.putOrThrow(params, "sdk_version", "2.6.0-SNAPSHOT");

        return params;
    }

    /**
     * Builds the cache on first use with no later refresh, so values such as carrier or app
     * version stay as they were at that first call for this DeviceInfo's lifetime.
     */
    private CachedInfo getCachedInfo() {
        if (cachedInfo == null) {
            cachedInfo = new CachedInfo();
        }
        return cachedInfo;
    }

    public String getVersionName() {
        return getCachedInfo().versionName;
    }

    public String getOsName() {
        return getCachedInfo().osName;
    }

    public String getOsVersion() {
        return getCachedInfo().osVersion;
    }

    /**
     * Read from the context on each call instead of from the cache.
     */
    public String getAppPackageName() {
        return context.getPackageName();
    }

    public String getBrand() {
        return getCachedInfo().brand;
    }

    public String getModel() {
        return getCachedInfo().model;
    }

    public int maxMemory() {
        return getCachedInfo().maxMemory;
    }

    public boolean isDebugBuild() {
        return getCachedInfo().isDebugBuild;
    }

    /**
     * @return true if the user using this is likely in an emulator.
     */
    public boolean isSimulator() {

        // Each check reads Build constants directly: a product of google_sdk, a fingerprint
        // starting with generic, or a fingerprint equal to robolectric marks an emulator or test
        // runtime.
        if ("google_sdk".equals(Build.PRODUCT)) {
            return true;
        }

        if (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic")) {
            return true;
        }

        if ("robolectric".equals(Build.FINGERPRINT)) {
            return true;
        }

        return false;
    }

    public String getDeviceType() {
        return getCachedInfo().deviceType;
    }

    public String getSimCarrierId() {
        return getCachedInfo().simCarrierId;
    }

    public String getSimCarrierCountry() {
        return getCachedInfo().simCarrierCountry;
    }

    public String getNetworkCarrierId() {
        return getCachedInfo().networkCarrierId;
    }

    public String getNetworkCarrierCountry() {
        return getCachedInfo().networkCarrierCountry;
    }

    public Location getMostRecentLocation() {
        Location bestLocation = null;
        if (isLocationListening()) {
            LocationManager lm = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
            if (lm != null) {
                List<String> providers;
                try {
                    // Only enabled providers are asked; a SecurityException here leaves providers
                    // null and the method returns null.
                    providers = lm.getProviders(true); // get providers that are enabled
                } catch (SecurityException e) {
                    providers = null;
                }
                if (providers != null) {
                    List<Location> locations = new ArrayList<Location>();

                    for (String provider : providers) {
                        Location l = null;
                        try {
                            // A provider that throws for a missing permission or an unknown name
                            // is skipped rather than ending the scan.
                            l = lm.getLastKnownLocation(provider);
                        } catch (IllegalArgumentException e) {
                        } catch (SecurityException e) {
                        }

                        if (l != null) {
                            locations.add(l);
                        }
                    }

                    // pick the most recent location
                    long bestTime = -1L;
                    // Starting bestTime at -1 lets any location with a non-negative time win; for
                    // fixes at times 1000 and 2000 the second is kept, and on equal times the one
                    // met first in provider order stays.
                    for (Location l : locations) {
                        if (l.getTime() > bestTime) {
                            bestTime = l.getTime();
                            bestLocation = l;
                        }
                    }
                }
            }
        }

        return bestLocation;
    }

    public boolean isLocationListening() {
        return locationListening;
    }

    /**
     * Builds a new English-locale Geocoder on each call; getCountryFromLocation obtains its
     * geocoder only through this method.
     */
    protected Geocoder getGeocoder() {
        return new Geocoder(context, Locale.ENGLISH);
    }

    public String getIpAddress() {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback one, which may be IPv4 or IPv6 depending on that order; any exception
            // yields an empty string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }

            return "";

        } catch (Exception e) {

            return "";
        }
    }

    /**
     * Device info values computed once on construction. Functions starting with get in the outer class
     * read the relevant cached field from this class.
     */
    private class CachedInfo {
        /**
         * Filled by whichever advertising-id method runs, together with limitAdTrackingEnabled.
         */
        private String advertisingId;
        private boolean limitAdTrackingEnabled;

        private String versionName;
        private String osName;
        private String osVersion;
        private String brand;
        private String manufacturer;
        private String model;
        private String simCarrierId;
        private String simCarrierName;
        private String simCarrierCountry;
        private String networkCarrierId;
        private String networkCarrierName;
        private String networkCarrierCountry;
        private String country;
        private String language;
        private boolean gpsEnabled;
        private boolean isDebugBuild;
        private String deviceType;
        private final int maxMemory;

        /**
         * These calls resolve to CachedInfo's own same-named methods, which shadow the outer
         * getters, so construction does not re-enter getCachedInfo while cachedInfo is still null.
         */
        public CachedInfo() {
            advertisingId = getAdvertisingId();
            versionName = getVersionName();
            osName = getOsName();
            osVersion = getOsVersion();
            brand = getBrand();
            manufacturer = getManufacturer();
            model = getModel();
            simCarrierId = getSimCarrierId();
            simCarrierName = getSimCarrierName();
            simCarrierCountry = getCountryFromSim();
            networkCarrierId = getNetworkCarrierId();
            networkCarrierName = getNetworkCarrierName();
            networkCarrierCountry = getCountryFromNetwork();
            country = getCountry();
            language = getLanguage();
            gpsEnabled = checkGPSEnabled();
            isDebugBuild = isDebugBuild();
            deviceType = deviceType();
            maxMemory = maxMemory();
        }

        /**
         * Returns null if the package manager cannot find this app's own package.
         */
        private String getVersionName() {
            String name = null;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                name = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return name;
        }

        private String getOsName() {
            return "android";
        }

        private String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        private String getBrand() {
            return Build.BRAND;
        }

        private String getManufacturer() {
            return Build.MANUFACTURER;
        }

        private String getModel() {
            return Build.MODEL;
        }

        /**
         * Shared guard for telephony reads: on a CDMA phone it returns null without calling f, and
         * any exception, such as from a null manager or a missing permission, is logged at error
         * level and becomes null.
         */
        private String withTelephony(Function<TelephonyManager,String> f) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) { return null; }
                return f.apply(tm);
            } catch (Exception e) {
                logger.e(TAG, "", e);
            }
            return null;
        }

        private String getSimCarrierName() {
            return this.withTelephony(new Function<TelephonyManager,String>() {
                @Override
                public String apply(TelephonyManager tm) {
                    return tm.getSimOperatorName();
                }
            });
        }

        private String getSimCarrierId() {
            return this.withTelephony(new Function<TelephonyManager,String>() {
                @Override
                public String apply(TelephonyManager tm) {
                    return mnc(tm.getSimOperator());
                }
            });
        }

        /**
         * Drops the three-digit country code from an operator string of 5 or 6 characters and
         * returns the rest, so 12345 gives 45 and 123456 gives 456; null, empty or other lengths
         * give null.
         */
        private String mnc(String mccMnc) {
            if (mccMnc != null && mccMnc.length() >= 5 && mccMnc.length() <= 6) {
                return mccMnc.substring(3);
            }
            return null;
        }

        private String getNetworkCarrierName() {
            return this.withTelephony(new Function<TelephonyManager,String>() {
                @Override
                public String apply(TelephonyManager tm) {
                    return tm.getNetworkOperatorName();
                }
            });
        }

        private String getNetworkCarrierId() {
            return this.withTelephony(new Function<TelephonyManager,String>() {
                @Override
                public String apply(TelephonyManager tm) {
                    return mnc(tm.getNetworkOperator());
                }
            });
        }

        /**
         * Prefers the geocoded location's country, then the network country, then the default
         * locale; with no location and an empty or null network ISO, for example on a CDMA phone,
         * the locale's country is returned.
         */
        private String getCountry() {
            String location = getCountryFromLocation();

            if (TextUtils.isEmpty(location)) {
                String cellular = getCountryFromNetwork();

                if (!TextUtils.isEmpty(cellular)) {
                    return cellular;
                } else {
                    return getCountryFromLocale();
                }
            }

            return location;
        }

        private String getCountryFromLocation() {
            // Returns null when location listening is off or no last known location exists, so no
            // geocoder is built.
            if (! isLocationListening()) return null;
            Location lastKnownLocation = getMostRecentLocation();

            if (lastKnownLocation != null) {
                try {
                    if (!Geocoder.isPresent()) {
                        return null;
                    }
                    Geocoder geocoder = getGeocoder();
                    // Requests at most one result and returns the country code of the first
                    // non-null address; an IOException, NoSuchMethodError or NullPointerException
                    // all fall through to null.
                    List<Address> addresses = geocoder.getFromLocation(
                            lastKnownLocation.getLatitude(),
                            lastKnownLocation.getLongitude(), 1);

                    if (addresses != null) {
                        for (Address address : addresses) {
                            if (address != null) {
                                return address.getCountryCode();
                            }
                        }
                    }
                } catch (IOException e) {
                } catch (NoSuchMethodError e) {
                } catch (NullPointerException e) {
                }
            }

            return null;
        }

        private String getCountryFromNetwork() {
            return this.withTelephony(new Function<TelephonyManager,String>() {
                @Override
                public String apply(TelephonyManager tm) {
                    String countryIso = tm.getNetworkCountryIso();
                    // Upper-cased with Locale.US so the result does not depend on the device
                    // locale; us becomes US, and a null ISO stays null.
                    return countryIso == null ? null : countryIso.toUpperCase(Locale.US);
                }
            });
        }

        private String getCountryFromSim() {
            return this.withTelephony(new Function<TelephonyManager,String>() {
                @Override
                public String apply(TelephonyManager tm) {
                    String simCountryIso = tm.getSimCountryIso();
                    // Same normalisation as the network country, applied to the SIM's ISO code.
                    return simCountryIso == null ? null : simCountryIso.toUpperCase(Locale.US);
                }
            });
        }

        private String getCountryFromLocale() {
            // Can be an empty string when the default locale has no region.
            return Locale.getDefault().getCountry();
        }

        private String getLanguage() {
            return Locale.getDefault().getLanguage();
        }


        private String getAdvertisingId() {
            // Devices reporting Amazon as manufacturer read the id from secure settings; all
            // others go through Google Play Services by reflection.
            if ("Amazon".equals(getManufacturer())) {
                return getAndCacheAmazonAdvertisingId();
            } else {
                return getAndCacheGoogleAdvertisingId();
            }
        }

        private String getAndCacheAmazonAdvertisingId() {
            ContentResolver cr = context.getContentResolver();
            // A missing setting defaults to 0, so limit tracking is true only when the stored
            // value is exactly 1.
            limitAdTrackingEnabled = Settings.Secure.getInt(cr, "limit_ad_tracking", 0) == 1;
            advertisingId = Settings.Secure.getString(cr, "advertising_id");
            return advertisingId;
        }

        private String getAndCacheGoogleAdvertisingId() {
            try {
                // Reflection lets this run whether or not Play Services is on the classpath; the
                // limit-tracking flag is read before the id, and a null Boolean counts as false.
                Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method getAdvertisingInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
                Object advertisingInfo = getAdvertisingInfo.invoke(null, context);
                Method isLimitAdTrackingEnabled = advertisingInfo.getClass().getMethod("isLimitAdTrackingEnabled");
                Boolean limitAdTrackingEnabled = (Boolean) isLimitAdTrackingEnabled.invoke(advertisingInfo);
                this.limitAdTrackingEnabled = limitAdTrackingEnabled != null && limitAdTrackingEnabled.booleanValue();
                Method getId = advertisingInfo.getClass().getMethod("getId");
                advertisingId = (String) getId.invoke(advertisingInfo);
            } catch (ClassNotFoundException e) {
                // Every failure is only logged; the method then returns advertisingId as it
                // stands, which is null when this runs from the constructor before the id was
                // read. A failure thrown inside getAdvertisingIdInfo arrives wrapped as
                // InvocationTargetException.
                logger.w(TAG, "Google Play Services SDK not found!");
            } catch (InvocationTargetException e) {
                logger.w(TAG, "Google Play Services not available");
            } catch (Exception e) {
                logger.e(TAG, "Encountered an error connecting to Google Play Services", e);
            }
            return advertisingId;
        }

        /**
         * Checks through reflection whether Google Play Services are available
         */
        private boolean checkGPSEnabled() {
            // Returns true only when isGooglePlayServicesAvailable reports status 0; a missing
            // class or method, an access failure, an error thrown inside the call, or a null
            // status all yield false.
            try {
                Class<?> GPSUtil = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                Method getGPSAvailable = GPSUtil.getMethod("isGooglePlayServicesAvailable", Context.class);
                Integer status = (Integer) getGPSAvailable.invoke(null, context);
                // 0 is the success status code
                if (status != null && status.intValue() == 0) {
                    return true;
                }

            } catch (NoClassDefFoundError e) {
                // NoClassDefFoundError is an Error, not an Exception, so the final Exception catch
                // would not cover it.
                logger.w(TAG, "Google Play Services Util not found!");
            } catch (ClassNotFoundException e) {
                logger.w(TAG, "Google Play Services Util not found!");
            } catch (NoSuchMethodException e) {
                logger.w(TAG, "Google Play Services not available");
            } catch (InvocationTargetException e) {
                logger.w(TAG, "Google Play Services not available");
            } catch (IllegalAccessException e) {
                logger.w(TAG, "Google Play Services not available");
            } catch (Exception e) {
                logger.w(TAG, "Error when checking for Google Play Services: " + e);
            }

            return false;
        }

        public boolean isDebugBuild() {
            boolean isDebug = false;
            try {
                ClassLoader classLoader = context.getClassLoader();
                // Looks up BuildConfig under the host app's package name, so it reports the app's
                // debug flag, not this library's; if no class or field exists there, false is
                // returned.
                Class<?> buildConfig = classLoader.loadClass(context.getPackageName() + ".BuildConfig");
                Field DEBUG = buildConfig.getField("DEBUG");
                // DEBUG is static, so the object passed to get is ignored.
                isDebug = (Boolean) DEBUG.get(buildConfig);
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
            return isDebug;
        }

        public String deviceType() {
            String type = null;
            if (context.getResources() != null && context.getResources().getConfiguration() != null) {
                // Uses the smallest screen width in dp with a 600 cutoff: 600 gives tablet, 411
                // gives phone; missing resources or configuration give null and a warning.
                if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    type = "tablet";
                } else {
                    type = "phone";
                }
            } else {
                logger.w(TAG, "Unable to determine device type");
            }
            return type;
        }

        public int maxMemory() {
            // Converts the runtime's maximum heap from bytes to whole mebibytes by integer
            // division, so 268435456 bytes become 256.
            return (int) (Runtime.getRuntime().maxMemory() / 1048576L);
        }

    }

}
