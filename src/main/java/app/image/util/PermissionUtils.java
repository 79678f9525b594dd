/*
 * Answers whether the app holds a given runtime permission, with extra probing on OPPO and VIVO
 * devices. checkPermission is the entry point. On other ROMs it goes straight to
 * isPermissionGranted. On those two it first runs a probe that touches the guarded resource
 * (camera, a content provider, a file, a system service), and it usually reports false when that
 * probe throws. Probes that pass still end in isPermissionGranted, except the camera probe on API
 * 23 and later, which returns a value read by reflection. The class also has version-aware storage
 * and media checks and a dialog that sends the user to the app's settings page.
 */
package app.image.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcpweb.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class PermissionUtils {
    public PermissionUtils() {

    }

    /**
     * Queries the calendar events provider as a probe. A thrown query means false, and the finally
     * block closes the cursor on both paths, including that early return.
     */
    public static boolean checkCalendarPermission(String permission) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.android.calendar/events");
            cursor = BaseApplication.getApplication().getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isPermissionGranted(permission);
    }

    /**
     * Opens the camera and writes its own parameters back as a probe. On OPPO or VIVO with API 23
     * or later, the answer is the camera object's private mHasPermission field, read by reflection
     * before the camera is released. Any exception, including a missing field, releases the camera
     * and falls through to the runtime check instead of returning false.
     */
    public static boolean hasCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
            //针对 OPPO VIVO
            if (RomUtils.isOppo() || RomUtils.isVivo()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (camera == null) {
                        camera = Camera.open();
                    }
                    Class c;
                    c = camera.getClass();
                    Field field;
                    field = c.getDeclaredField("mHasPermission");
                    field.setAccessible(true);
                    Boolean result = (Boolean) field.get(camera);
                    if (camera != null) {
                        camera.release();
                    }
                    return result;
                }
            }
            // Camera.open holds the camera exclusively, so the normal path releases it here and
            // the catch block releases it after a failure.
            camera.release();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }

        }

        return isPermissionGranted(Manifest.permission.CAMERA);
    }

    /**
     * Same probe pattern as the calendar check, run against the phone-contacts provider; the stack
     * trace is printed before false is returned.
     */
    public static boolean checkContactsPermission(String permission) {
        Cursor cursor = null;
        try {
            ContentResolver cr = BaseApplication.getApplication().getContentResolver();
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return isPermissionGranted(permission);
    }


    /**
     * Fetching the location service and its provider list is the probe; an exception there means
     * false.
     */
    public static boolean checkLocationPermission(String permission) {
        try {
            LocationManager lm = (LocationManager) BaseApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getAllProviders();
        } catch (Exception e) {
            return false;
        }
        return isPermissionGranted(permission);
    }

    /**
     * API 33 and later check READ_MEDIA_IMAGES and earlier versions check READ_EXTERNAL_STORAGE.
     * This goes through ContextCompat on the given context, not the application.
     */
    public static boolean hasReadMediaPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Reading the device id is the probe. Any exception from it, including a null service, gives
     * false; otherwise the runtime check decides.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static boolean checkPhonePermission(String permission) {

        TelephonyManager tm = (TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String sub = tm.getDeviceId();
            return isPermissionGranted(permission);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Example: READ_CONTACTS on a VIVO device skips the early return and reaches
     * checkContactsPermission. On any other ROM, isPermissionGranted alone answers it.
     */
    public static boolean checkPermission(String permission) {
        if (isNotRestrictedRom()) {
            return isPermissionGranted(permission);
        }

        // Permissions with no probe here, and any unrecognized string, fall through to the plain
        // runtime check.
        switch (permission) {
            case Manifest.permission.CAMERA:
                return hasCameraPermission();
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return checkContactsPermission(permission);
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return checkFileWritePermission(permission);
            case Manifest.permission.BODY_SENSORS:
                return checkSensorPermission();
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return checkLocationPermission(permission);
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return checkCalendarPermission(permission);
            case Manifest.permission.RECORD_AUDIO:
                return hasAudioPermission();

            case Manifest.permission.USE_SIP:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.READ_CALL_LOG:
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                return checkPhonePermission(permission);
            default:
                return isPermissionGranted(permission);

        }
    }

    /**
     * Reading the audio mode is the probe. An exception means false; otherwise RECORD_AUDIO is
     * checked at runtime.
     */
    public static boolean hasAudioPermission() {
        try {
            AudioManager mAudioManager = (AudioManager) BaseApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
            int mMode = mAudioManager.getMode();
        } catch (Exception e) {
            return false;
        }
        return isPermissionGranted(Manifest.permission.RECORD_AUDIO);
    }


    /**
     * Looks up the default accelerometer as the probe before checking BODY_SENSORS. A null sensor
     * does not count as a failure; only an exception does.
     */
    public static boolean checkSensorPermission() {
        try {
            SensorManager sensorManager = (SensorManager) BaseApplication.getApplication().getSystemService(Context.SENSOR_SERVICE);
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Exception e) {
            return false;
        }
        return isPermissionGranted(Manifest.permission.BODY_SENSORS);
    }

    /**
     * API 29 and later report true without asking, which matches how isPermissionGranted treats
     * WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasWriteStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates, flushes and deletes a file in internal storage as the probe. Only
     * FileNotFoundException returns false; other IOExceptions are printed and the runtime check
     * still decides. The permission argument, not the probe, sets what isPermissionGranted checks.
     */
    public static boolean checkFileWritePermission(String permission) {
        String tempPermission = "permission.ymt";
        File file = new File(BaseApplication.getApplication().getFilesDir(), tempPermission);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.flush();
            fos.close();
            file.delete();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isPermissionGranted(permission);
    }

    /**
     * True unless RomUtils reports OPPO or VIVO. If detection throws, the result is false, so
     * checkPermission takes the probing path.
     */
    public static boolean isNotRestrictedRom() {
        try {
            return !RomUtils.isOppo() && !RomUtils.isVivo();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses PermissionChecker on the application context, which also reflects app-op denials and
     * not only the manifest grant.
     */
    public static boolean isPermissionGranted(String p) {
        // WRITE_EXTERNAL_STORAGE counts as granted on API 29 and later whatever the grant state
        // is.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return PermissionChecker.checkSelfPermission(BaseApplication.getApplication(), p) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Does nothing when handler is null. Otherwise the dialog is built inside the posted runnable,
     * so it appears on the handler's thread and the activity checks happen when it runs, not when
     * this is called.
     */
    public static void showStoragePermissionDialog(Handler handler, final Activity activity, final FragmentManager manager) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || manager == null) {
                    return;
                }
                // A finishing activity is skipped, because its window may be gone by the time
                // show() runs.
                if (activity.isFinishing()) {
                    return;
                }

                // Not cancelable. The user must choose cancel, which only closes it, or the
                // positive button, which opens this app's system details page.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.web_write_extenal_storage_permission_lost_tips)
                        .setCancelable(false)
                        .setNegativeButton(R.string.web_cancel, null)
                        .setPositiveButton(R.string.web_goto_open, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + BaseApplication.getApplication().getPackageName());
                                intent.setData(uri);
                                // The activity sees the return from settings as request code 1024
                                // in onActivityResult.
                                activity.startActivityForResult(intent, 1024);
                            }
                        }).create().show();
            }
        });
    }
}
