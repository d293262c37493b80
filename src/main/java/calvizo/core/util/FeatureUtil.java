/*
 * Answers whether the device offers a given hardware or software feature, or a system shared
 * library, and remembers each answer for the life of the class. Every public check has the same
 * shape: look up its key in the shared static cache and return a hit directly; on a miss, compute
 * the answer, store it and return it. Feature checks compute through the private hasSystemFeature
 * helper, which calls PackageManager.hasSystemFeature by reflection and turns any failure into
 * false. The library check scans the system shared library names instead. No call order is needed,
 * because each check fills its own cache entry on first use.
 */
package calvizo.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static members, and the cache is shared by every caller in the process. An answer
 * computed through one Context is returned to all later callers, whichever Context they pass.
 */
public class FeatureUtil {

    /**
     * Each feature string serves two purposes: it is the name handed to
     * PackageManager.hasSystemFeature and the key of its entry in the cache. Two checks sharing
     * one string would therefore share one cached answer.
     */
    private static final String FEATURE_CAMERA = "android.hardware.camera";

    private static final String FEATURE_LOCATION = "android.hardware.location";

    private static final String FEATURE_MICROPHONE = "android.hardware.microphone";

    private static final String FEATURE_WIFI = "android.hardware.wifi";

    private static final String FEATURE_TELEPHONY = "android.hardware.telephony";

    // -------------------------------------------------------------
    // Camera api features
    // -------------------------------------------------------------

    private static final String FEATURE_CAMERA_AUTOFOCUS = "android.hardware.camera.autofocus";

    private static final String FEATURE_CAMERA_FLASH = "android.hardware.camera.flash";

    private static final String FEATURE_CAMERA_FRONT = "android.hardware.camera.front";

    // -------------------------------------------------------------
    // Location api features
    // -------------------------------------------------------------

    private static final String FEATURE_LOCATION_GPS = "android.hardware.location.gps";

    private static final String FEATURE_LOCATION_NETWORK = "android.hardware.location.network";

    // -------------------------------------------------------------
    // Telephony api features
    // -------------------------------------------------------------

    private static final String FEATURE_TELEPHONY_CDMA = "android.hardware.telephony.cdma";

    private static final String FEATURE_TELEPHONY_GSM = "android.hardware.telephony.gsm";

    // -------------------------------------------------------------
    // Input devices features
    // -------------------------------------------------------------

    private static final String FEATURE_FAKETOUCH = "android.hardware.faketouch";

    private static final String FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT = "android.hardware.faketouch.multitouch.distinct";

    private static final String FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND = "android.hardware.faketouch.multitouch.jazzhand";

    private static final String FEATURE_TOUCHSCREEN = "android.hardware.touchscreen";

    private static final String FEATURE_TOUCHSCREEN_MULTITOUCH = "android.hardware.touchscreen.multitouch";

    private static final String FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT = "android.hardware.touchscreen.multitouch.distinct";

    private static final String FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND = "android.hardware.touchscreen.multitouch.jazzhand";

    // -------------------------------------------------------------
    // Sensors features
    // -------------------------------------------------------------

    private static final String FEATURE_SENSOR_ACCELEROMETER = "android.hardware.sensor.accelerometer";

    private static final String FEATURE_SENSOR_BAROMETER = "android.hardware.sensor.barometer";

    private static final String FEATURE_SENSOR_COMPASS = "android.hardware.sensor.compass";

    private static final String FEATURE_SENSOR_GYROSCOPE = "android.hardware.sensor.gyroscope";

    private static final String FEATURE_SENSOR_LIGHT = "android.hardware.sensor.light";

    private static final String FEATURE_SENSOR_PROXIMITY = "android.hardware.sensor.proximity";

    // -------------------------------------------------------------
    // Connectivity features
    // -------------------------------------------------------------

    private static final String FEATURE_BLUETOOTH = "android.hardware.bluetooth";

    private static final String FEATURE_WIFI_DIRECT = "android.hardware.wifi.direct";

    private static final String FEATURE_NFC = "android.hardware.nfc";

    private static final String FEATURE_USB_ACCESSORY = "android.hardware.usb.accessory";

    private static final String FEATURE_USB_HOST = "android.hardware.usb.host";

    /**
     * Constants with the android.software prefix go through the same lookup as the hardware ones.
     * The helper treats the string as opaque and passes it on unchanged.
     */
    private static final String FEATURE_SIP = "android.software.sip";

    private static final String FEATURE_SIP_VOIP = "android.software.sip.voip";

    // -------------------------------------------------------------
    // Screen features
    // -------------------------------------------------------------

    private static final String FEATURE_SCREEN_LANDSCAPE = "android.hardware.screen.landscape";

    private static final String FEATURE_SCREEN_PORTRAIT = "android.hardware.screen.portrait";

    // -------------------------------------------------------------
    // Device type features
    // -------------------------------------------------------------

    private static final String FEATURE_TELEVISION = "android.hardware.type.television";

    // -------------------------------------------------------------
    // Other features
    // -------------------------------------------------------------

    private static final String FEATURE_LIVE_WALLPAPER = "android.software.live_wallpaper";

    /**
     * The last public feature constant. Like every other feature string, it stays in use for the
     * class's lifetime as a cache key once its check has run.
     */
    private static final String FEATURE_AUDIO_LOW_LATENCY = "android.hardware.audio.low_latency";

    // -------------------------------------------------------------
    // internal use only
    // -------------------------------------------------------------

    // Always false, so the pre-Donut fallbacks below are never taken.
    private static final boolean LOWER_THAN_DONUT = false;

    /**
     * Maps a feature string or library name to the answer already computed for it. The only writes
     * are puts, and nothing removes an entry, so a stored value stays until the class is unloaded.
     * The lookup and the later put are separate steps, not one atomic operation. Two threads
     * making the first call for the same key may both compute and both put, and the later put
     * overwrites the earlier one. ConcurrentHashMap rejects null values, so every stored result is
     * a concrete true or false.
     */
    private static final ConcurrentHashMap<String, Boolean> cache = new ConcurrentHashMap<String, Boolean>();

    // ===============================================================
    // framework libraries
    // ===============================================================

    private static final String PACKAGE_NAME_MAPS_GOOGLE = "com.google.android.maps";

    /**
     * Checks com.google.android.maps is valid.
     * 
     * @param context application context
     * @return if this package is supported, return {@code true}, otherwise {@code false}.
     */
    public static boolean hasGoogleMap(Context context) {
        // The library name doubles as the cache key. It shares the map with the feature strings
        // without colliding, because each feature string starts with the android. prefix and this
        // name does not.
        Boolean returnValue = cache.get(PACKAGE_NAME_MAPS_GOOGLE);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        // Reached only on a cache miss, so the PackageManager is consulted once per key in normal
        // use. A zero-length library array skips the loop and falls through to the false branch.
        PackageManager packageManager = context.getPackageManager();
        String[] libraries = packageManager.getSystemSharedLibraryNames();
        for (String libraryName : libraries) {
            // The match uses String.equals, so it is exact and case-sensitive. A library whose
            // name only begins with the package name does not count.
            if (libraryName.equals(PACKAGE_NAME_MAPS_GOOGLE)) {
                // Storing the result before returning means the scan runs once. A second call
                // finds true at the top and skips the PackageManager entirely.
                cache.put(PACKAGE_NAME_MAPS_GOOGLE, true);
                return true;
            }
        }
        // A miss is cached as well. An absent library is then answered from the map on later calls
        // instead of being rescanned.
        cache.put(PACKAGE_NAME_MAPS_GOOGLE, false);
        return false;
    }

    // ===============================================================
    // features
    // ===============================================================

    public static boolean hasAudioLowLatency(Context context) {
        // This is the shape of every feature check below. A non-null cache entry is unboxed and
        // returned, so the context argument is ignored on every call after the first one that
        // stored a value.
        Boolean returnValue = cache.get(FEATURE_AUDIO_LOW_LATENCY);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        // With the flag false, this test always goes to the else branch. The if arm would store
        // false without asking the platform.
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            // Trace for a device lacking the feature: the cache is empty, the helper returns
            // false, false is stored, and the next call returns false from the first lookup
            // without touching the PackageManager.
            returnValue = hasSystemFeature(context, FEATURE_AUDIO_LOW_LATENCY);
        }
        // The boxed result is stored before returning. Because the helper maps failures to false,
        // a reflection failure is also cached as false and is not retried on later calls.
        cache.put(FEATURE_AUDIO_LOW_LATENCY, returnValue);
        return returnValue;
    }

    /**
     * Queries the Bluetooth feature string through the helper and caches the answer under that
     * same string.
     */
    public static boolean hasBluetooth(Context context) {
        Boolean returnValue = cache.get(FEATURE_BLUETOOTH);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_BLUETOOTH);
        }
        cache.put(FEATURE_BLUETOOTH, returnValue);
        return returnValue;
    }

    /**
     * Checks whether the device has a camera available to the application.
     * 
     * @param context application context
     * @return if this feature is supported, return {@code true}, otherwise {@code false}.
     */
    public static boolean hasCamera(Context context) {
        Boolean returnValue = cache.get(FEATURE_CAMERA);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        // The fallback probes the hardware directly. It opens the default camera and, if a handle
        // comes back, releases it at once so the device is not left holding it. A null handle or
        // any thrown exception counts as no camera, and the exception is logged only in debug
        // builds.
        if (LOWER_THAN_DONUT) {
            try {
                Camera camera = Camera.open();
                if (camera == null) {
                    returnValue = false;
                } else {
                    camera.release();
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            // The live path asks for the declared camera feature and never opens the camera, so
            // there is nothing to release here.
            returnValue = hasSystemFeature(context, FEATURE_CAMERA);
        }
        cache.put(FEATURE_CAMERA, returnValue);
        return returnValue;
    }

    /**
     * Answers from the autofocus feature string alone. It does not consult hasCamera first, so
     * each camera-related check keeps its own independent cache entry.
     */
    public static boolean hasCameraAutofocus(Context context) {
        Boolean returnValue = cache.get(FEATURE_CAMERA_AUTOFOCUS);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_CAMERA_AUTOFOCUS);
        }
        cache.put(FEATURE_CAMERA_AUTOFOCUS, returnValue);
        return returnValue;
    }

    /**
     * The flash check, like autofocus, stands alone: a false camera answer is not used to
     * short-circuit it.
     */
    public static boolean hasCameraFlash(Context context) {
        Boolean returnValue = cache.get(FEATURE_CAMERA_FLASH);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_CAMERA_FLASH);
        }
        cache.put(FEATURE_CAMERA_FLASH, returnValue);
        return returnValue;
    }

    /**
     * The front-camera check queries its own string and stores its own entry, separate from the
     * general camera entry.
     */
    public static boolean hasCameraFront(Context context) {
        Boolean returnValue = cache.get(FEATURE_CAMERA_FRONT);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_CAMERA_FRONT);
        }
        cache.put(FEATURE_CAMERA_FRONT, returnValue);
        return returnValue;
    }

    /**
     * The faketouch, multitouch distinct and jazzhand checks each query their own string. A true
     * answer for one is never used to infer another.
     */
    public static boolean hasFaketouch(Context context) {
        Boolean returnValue = cache.get(FEATURE_FAKETOUCH);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_FAKETOUCH);
        }
        cache.put(FEATURE_FAKETOUCH, returnValue);
        return returnValue;
    }

    public static boolean hasFaketouchMultitouchDistinct(Context context) {
        Boolean returnValue = cache.get(FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        }
        cache.put(FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT, returnValue);
        return returnValue;
    }

    public static boolean hasFaketouchMultitouchJazzhand(Context context) {
        Boolean returnValue = cache.get(FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND);
        }
        cache.put(FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND, returnValue);
        return returnValue;
    }

    /**
     * Answers from the live wallpaper feature string, which has the android.software prefix. The
     * path is identical to the hardware checks.
     */
    public static boolean hasLiveWallpaper(Context context) {
        Boolean returnValue = cache.get(FEATURE_LIVE_WALLPAPER);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_LIVE_WALLPAPER);
        }
        cache.put(FEATURE_LIVE_WALLPAPER, returnValue);
        return returnValue;
    }

    /**
     * The location fallback only checks that a LocationManager service object comes back, without
     * asking about any provider. The live path asks for the general location feature string.
     */
    public static boolean hasLocation(Context context) {
        Boolean returnValue = cache.get(FEATURE_LOCATION);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.location.LocationManager locationManager = (android.location.LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_LOCATION);
        }
        cache.put(FEATURE_LOCATION, returnValue);
        return returnValue;
    }

    /**
     * The GPS fallback also requires the manager to return a provider for GPS_PROVIDER. The
     * condition short-circuits, so getProvider is never called on a null manager.
     */
    public static boolean hasLocationGps(Context context) {
        Boolean returnValue = cache.get(FEATURE_LOCATION_GPS);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.location.LocationManager locationManager = (android.location.LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                if ((locationManager == null)
                        || (locationManager.getProvider(android.location.LocationManager.GPS_PROVIDER) == null)) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_LOCATION_GPS);
        }
        cache.put(FEATURE_LOCATION_GPS, returnValue);
        return returnValue;
    }

    /**
     * Mirrors the GPS check but looks up NETWORK_PROVIDER. Its answer is cached under its own key,
     * separate from the general location entry.
     */
    public static boolean hasLocationNetwork(Context context) {
        Boolean returnValue = cache.get(FEATURE_LOCATION_NETWORK);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.location.LocationManager locationManager = (android.location.LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                if ((locationManager == null)
                        || (locationManager.getProvider(android.location.LocationManager.NETWORK_PROVIDER) == null)) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_LOCATION_NETWORK);
        }
        cache.put(FEATURE_LOCATION_NETWORK, returnValue);
        return returnValue;
    }

    /**
     * Asks the helper about the microphone feature string.
     */
    public static boolean hasMicrophone(Context context) {
        Boolean returnValue = cache.get(FEATURE_MICROPHONE);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
            cache.put(FEATURE_MICROPHONE, returnValue);
            return returnValue;
        }
        returnValue = hasSystemFeature(context, FEATURE_MICROPHONE);
        return returnValue;
    }

    /**
     * Answers from the NFC feature string. The code reads only the declared feature, not any
     * enabled or disabled state.
     */
    public static boolean hasNFC(Context context) {
        Boolean returnValue = cache.get(FEATURE_NFC);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_NFC);
        }
        cache.put(FEATURE_NFC, returnValue);
        return returnValue;
    }

    /**
     * Landscape and portrait have separate entries, so a device may report both as true. Neither
     * check derives its answer from the other.
     */
    public static boolean hasScreenLandscape(Context context) {
        Boolean returnValue = cache.get(FEATURE_SCREEN_LANDSCAPE);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SCREEN_LANDSCAPE);
        }
        cache.put(FEATURE_SCREEN_LANDSCAPE, returnValue);
        return returnValue;
    }

    public static boolean hasScreenPortrait(Context context) {
        Boolean returnValue = cache.get(FEATURE_SCREEN_PORTRAIT);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SCREEN_PORTRAIT);
        }
        cache.put(FEATURE_SCREEN_PORTRAIT, returnValue);
        return returnValue;
    }

    /**
     * The sensor fallbacks share one pattern. Each fetches the SensorManager and treats a null
     * manager, or a null default sensor of the matching type, as absent. Any exception maps to
     * false.
     */
    public static boolean hasSensorAccelerometer(Context context) {
        Boolean returnValue = cache.get(FEATURE_SENSOR_ACCELEROMETER);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    returnValue = false;
                } else if (sensorManager
                        .getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER) == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SENSOR_ACCELEROMETER);
        }
        cache.put(FEATURE_SENSOR_ACCELEROMETER, returnValue);
        return returnValue;
    }

    /**
     * Here the fallback's sensor type is TYPE_PRESSURE, paired with the barometer feature string
     * on the live path.
     */
    public static boolean hasSensorBarometer(Context context) {
        Boolean returnValue = cache.get(FEATURE_SENSOR_BAROMETER);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    returnValue = false;
                } else if (sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_PRESSURE) == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SENSOR_BAROMETER);
        }
        cache.put(FEATURE_SENSOR_BAROMETER, returnValue);
        return returnValue;
    }

    /**
     * The fallback pairs the compass feature with TYPE_MAGNETIC_FIELD, and the live path uses the
     * compass feature string.
     */
    public static boolean hasSensorCompass(Context context) {
        Boolean returnValue = cache.get(FEATURE_SENSOR_COMPASS);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    returnValue = false;
                } else if (sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD) == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SENSOR_COMPASS);
        }
        cache.put(FEATURE_SENSOR_COMPASS, returnValue);
        return returnValue;
    }

    /**
     * The fallback uses TYPE_GYROSCOPE, and the live path uses the gyroscope feature string.
     */
    public static boolean hasSensorGyroscope(Context context) {
        Boolean returnValue = cache.get(FEATURE_SENSOR_GYROSCOPE);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    returnValue = false;
                } else if (sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE) == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SENSOR_GYROSCOPE);
        }
        cache.put(FEATURE_SENSOR_GYROSCOPE, returnValue);
        return returnValue;
    }

    /**
     * The fallback uses TYPE_LIGHT, and the live path uses the light sensor feature string.
     */
    public static boolean hasSensorLight(Context context) {
        Boolean returnValue = cache.get(FEATURE_SENSOR_LIGHT);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    returnValue = false;
                } else if (sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_LIGHT) == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SENSOR_LIGHT);
        }
        cache.put(FEATURE_SENSOR_LIGHT, returnValue);
        return returnValue;
    }

    /**
     * The fallback uses TYPE_PROXIMITY, and the live path uses the proximity feature string.
     */
    public static boolean hasSensorProximity(Context context) {
        Boolean returnValue = cache.get(FEATURE_SENSOR_PROXIMITY);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    returnValue = false;
                } else if (sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_PROXIMITY) == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SENSOR_PROXIMITY);
        }
        cache.put(FEATURE_SENSOR_PROXIMITY, returnValue);
        return returnValue;
    }

    /**
     * SIP and SIP VoIP are cached separately, and hasSipVoip does not call hasSip first. A caller
     * that needs both must check both.
     */
    public static boolean hasSip(Context context) {
        Boolean returnValue = cache.get(FEATURE_SIP);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SIP);
        }
        cache.put(FEATURE_SIP, returnValue);
        return returnValue;
    }

    public static boolean hasSipVoip(Context context) {
        Boolean returnValue = cache.get(FEATURE_SIP_VOIP);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_SIP_VOIP);
        }
        cache.put(FEATURE_SIP_VOIP, returnValue);
        return returnValue;
    }

    /**
     * The telephony fallback accepts any non-null TelephonyManager without checking a phone type.
     * The CDMA and GSM checks below have no such probe and store false in that branch.
     */
    public static boolean hasTelephony(Context context) {
        Boolean returnValue = cache.get(FEATURE_TELEPHONY);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TELEPHONY);
        }
        cache.put(FEATURE_TELEPHONY, returnValue);
        return returnValue;
    }

    /**
     * The CDMA and GSM checks are independent of hasTelephony and of each other. A device can
     * report false for one while the general telephony entry is true.
     */
    public static boolean hasTelephonyCdma(Context context) {
        Boolean returnValue = cache.get(FEATURE_TELEPHONY_CDMA);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TELEPHONY_CDMA);
        }
        cache.put(FEATURE_TELEPHONY_CDMA, returnValue);
        return returnValue;
    }

    public static boolean hasTelephonyGsm(Context context) {
        Boolean returnValue = cache.get(FEATURE_TELEPHONY_GSM);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TELEPHONY_GSM);
        }
        cache.put(FEATURE_TELEPHONY_GSM, returnValue);
        return returnValue;
    }

    /**
     * Answers from the television device-type string through the same cached helper path.
     */
    public static boolean hasTelevision(Context context) {
        Boolean returnValue = cache.get(FEATURE_TELEVISION);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TELEVISION);
        }
        cache.put(FEATURE_TELEVISION, returnValue);
        return returnValue;
    }

    /**
     * The touchscreen checks form a ladder of four separate strings. Each rung is queried and
     * cached on its own, with no check calling another.
     */
    public static boolean hasTouchscreen(Context context) {
        Boolean returnValue = cache.get(FEATURE_TOUCHSCREEN);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TOUCHSCREEN);
        }
        cache.put(FEATURE_TOUCHSCREEN, returnValue);
        return returnValue;
    }

    public static boolean hasTouchscreenMultitouch(Context context) {
        Boolean returnValue = cache.get(FEATURE_TOUCHSCREEN_MULTITOUCH);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TOUCHSCREEN_MULTITOUCH);
        }
        cache.put(FEATURE_TOUCHSCREEN_MULTITOUCH, returnValue);
        return returnValue;
    }

    public static boolean hasTouchscreenMultitouchDistinct(Context context) {
        Boolean returnValue = cache.get(FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        }
        cache.put(FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, returnValue);
        return returnValue;
    }

    public static boolean hasTouchscreenMultitouchJazzhand(Context context) {
        Boolean returnValue = cache.get(FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
        }
        cache.put(FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND, returnValue);
        return returnValue;
    }

    /**
     * USB accessory and USB host are independent entries, each asked of the platform by its own
     * string.
     */
    public static boolean hasUsbAccessory(Context context) {
        Boolean returnValue = cache.get(FEATURE_USB_ACCESSORY);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_USB_ACCESSORY);
        }
        cache.put(FEATURE_USB_ACCESSORY, returnValue);
        return returnValue;
    }

    public static boolean hasUsbHost(Context context) {
        Boolean returnValue = cache.get(FEATURE_USB_HOST);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_USB_HOST);
        }
        cache.put(FEATURE_USB_HOST, returnValue);
        return returnValue;
    }

    /**
     * The wifi fallback counts a non-null WifiManager as support, and any exception becomes false
     * as it does elsewhere.
     */
    public static boolean hasWifi(Context context) {
        Boolean returnValue = cache.get(FEATURE_WIFI);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            try {
                android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    returnValue = false;
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", e);
                }
                returnValue = false;
            }
        } else {
            returnValue = hasSystemFeature(context, FEATURE_WIFI);
        }
        cache.put(FEATURE_WIFI, returnValue);
        return returnValue;
    }

    /**
     * Wifi Direct has its own key and does not depend on the result of hasWifi.
     */
    public static boolean hasWifiDirect(Context context) {
        Boolean returnValue = cache.get(FEATURE_WIFI_DIRECT);
        if (returnValue != null) {
            return returnValue.booleanValue();
        }
        if (LOWER_THAN_DONUT) {
            returnValue = false;
        } else {
            returnValue = hasSystemFeature(context, FEATURE_WIFI_DIRECT);
        }
        cache.put(FEATURE_WIFI_DIRECT, returnValue);
        return returnValue;
    }

    /**
     * The name passed to getMethod. It must match the PackageManager method exactly, because a
     * mismatch raises NoSuchMethodException and every feature then reads as false.
     */
    private static final String METHOD_HAS_SYSTEM_FEATURE = "hasSystemFeature";

    /**
     * Resolves PackageManager.hasSystemFeature(String) at run time and calls it, so this call site
     * has no compile-time link to the method. The result is whatever the platform returns, or
     * false on any failure.
     */
    private static boolean hasSystemFeature(Context context, String feature) {
        boolean returnValue;
        // Obtained outside the try block, so a null context throws NullPointerException to the
        // caller instead of being turned into false.
        PackageManager pkgMgr = context.getPackageManager();
        // The parameter list selects the single-String overload. Overloads of hasSystemFeature
        // with other signatures are not matched.
        Class<?>[] paramTypes = new Class<?>[] { String.class };
        try {
            // getMethod searches the public methods of the runtime subclass, including inherited
            // ones. It finds the method whether the concrete PackageManager declares it or
            // inherits it.
            Method method = pkgMgr.getClass().getMethod(METHOD_HAS_SYSTEM_FEATURE, paramTypes);
            Object[] argument = new Object[] { feature };
            // invoke boxes the primitive boolean return into a Boolean. An exception thrown inside
            // the platform method arrives wrapped in InvocationTargetException and lands in the
            // catch below.
            Object object = method.invoke(pkgMgr, argument);
            // The cast relies on the method's boolean return type. Assigning to the primitive
            // local then unboxes it.
            returnValue = (Boolean) object;
        } catch (Exception e) {
            if (ConfigUtil.isDebug()) {
                Log.w("r2core", e);
            }
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Protected rather than private, so the class can be subclassed or instantiated from within
     * its package. Since every member is static, an instance carries no state of its own.
     */
    protected FeatureUtil() {
        // do nothing.
    }

}
