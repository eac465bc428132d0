/*
 * Gathers static helpers for a ringtone app: runtime permission checks and requests, stream
 * copying, duration scaling and formatting, favorites kept through FavoritesStore, and toasts. The
 * single instance, reached through getInstance, caches the built-in ringtone list. getRingtones
 * builds Ringtone objects from paired title and raw resources with a placeholder duration of "0".
 * loadDurations then fills in each real duration from getRawDuration on a background thread.
 * toggleFavorite, getFavorites and isFavorite all use the "FAV_LIST" key, so they work on the same
 * stored set.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.gartara.jiotune.setcallertune.joomusic.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RingtoneHelper {

    /**
     * Created on the first getInstance call and reused after that, so the cached ringtone list
     * lives as long as this object does.
     */
    private static RingtoneHelper instance = null;

    public static boolean enabled = true;

    /**
     * Null until getRingtones first runs, and filled there.
     */
    private ArrayList<Ringtone> ringtones;

    private RingtoneHelper() {
    }

    public static RingtoneHelper getInstance() {
        if (instance == null)
            instance = new RingtoneHelper();
        return instance;
    }

    public static boolean checkWriteSettingsPermission(final Activity activity) {
        // If the permission is granted, return true
        boolean ret = true;
        // Below API 23 this returns true without any check, because the write-settings grant only
        // exists from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activity)) {
                return ret;
            } else {
                ret = false;
                // The dialog is shown without waiting for an answer, so false is returned at once.
                // The user's choice takes effect only after they come back from the system
                // settings screen.
                new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(activity.getString(R.string.write_setting_text)).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //If the permission is not granted, request it.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" URI opens the write-settings screen for this app alone,
                        // not the general list.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
                return ret;
            }
        } else {
            return ret;
        }
    }

    /**
     * Returns true only when both storage permissions are already held. False means at least one
     * is missing. When request is true, a request with code 45 is also started, and its answer arrives
     * later in the activity's permission callback.
     */
    public static boolean requestStoragePermissions(Activity activity, boolean request) {
        // Check if the permission is granted
        boolean isGranted = true;
        int readPermission = PermissionHelper.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = PermissionHelper.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Build the list of permissions to be requested
        List<String> permissionsNeeded = new ArrayList<String>();

        // Only missing permissions go into the request. For example, if read is granted and write
        // is not, the array holds only WRITE_EXTERNAL_STORAGE.
        if (readPermission != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionsNeeded.isEmpty()) {
            isGranted = true;
        } else if (request) {
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 45);
            isGranted = false;
        } else {
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Returns true only if contacts access is already held. Otherwise it starts a request with
     * code 47 and returns false, and the answer arrives later in the activity's permission
     * callback.
     */
    public static boolean requestContactsPermission(Activity activity) {
        // If the permission is granted, return true
        boolean ret = true;

        // If the permission is not granted, request it.
        int permission = PermissionHelper.checkPermission(activity, Manifest.permission.READ_CONTACTS);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ret = false;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS}, 47);
        }
        return ret;
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Read 1 Mb at a time
        byte[] buffer = new byte[1024 * 1024];
        int read;
        // Copies until read returns -1. Neither stream is closed or flushed here, so the caller
        // keeps ownership of both.
        while ((read = input.read(buffer)) != -1)
            output.write(buffer, 0, read);
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * Truncates source to whole thousands, takes the percentage, and then truncates again before
     * multiplying by 1000. For example, 25 and 30500 give 30, then 7.5, then 7, so the result is
     * 7000.
     */
    public static int scaleByPercent(int percent, int source) {
        double percentage = percent / 100.0;
        double v = percentage * (source / 1000);
        return (int) v * 1000;
    }

    /**
     * Both values are reduced to whole thousands before dividing, e.g. 15500 of 30000 gives 15 of
     * 30, which is 50. A total under 1000 becomes 0, so the double division yields Infinity or
     * NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    public static int percentOf(long value, long total) {
        value = (int) (value / 1000);
        total = (int) (total / 1000);
        double v = ((double) value / total) * 100.0;
        return (int) v;
    }

    /**
     * Formats a given duration as a string, using the short format when it is under one hour
     * and the long format otherwise.
     *
     * @param context  A {@link Context} used to access application resources.
     * @param duration A duration in seconds.
     */
    public static final String formatDuration(Context context, long duration) {
        // For example, 3725 s gives h=1, m=2 and s=5 and uses the long format, while 125 s gives
        // h=0, m=2 and s=5 and uses the short format.
        long h = duration / 3600;
        long m = (duration - h * 3600) / 60;
        long s = duration - (h * 3600) - m * 60;
        // Both format strings receive h, m and s in that order; the short one is chosen only when
        // there is no whole hour.
        String durationValue = String.format(context.getResources().getString(h == 0 ? R.string.durationformatshort : R.string.durationformatlong), h, m, s);
        return durationValue == null ? "0.0" : durationValue;
    }

    /**
     * Reads the duration metadata of the named raw resource, which is a millisecond count as text.
     * This is the value Ringtone.getDurationSeconds divides by 1000.
     */
    public static String getRawDuration(Context context, String rawName) {
        final String packageName = getAppPackage(context);
        Uri uri = Uri.parse("android.resource://" + packageName + "/raw/" + rawName);

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(context, uri);
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            // release() declares IOException from API 29 on; the duration is already read.
        }
        return duration;
    }

    /**
     * Runs on a new thread that is not joined, so the caller returns before any duration is
     * written. Each Ringtone's duration field is updated in place, replacing the "0" placeholder
     * one item at a time.
     */
    private void loadDurations(final Context context, final ArrayList<Ringtone> ringtones) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int size = ringtones.size();
                for (int i = 0; i < size; ++i) {
                    Ringtone ringtone = ringtones.get(i);
                    ringtone.duration = getRawDuration(context, ringtone.getResourceName());
                }
            }
        });
        thread.start();
    }

    /**
     * Flips membership, e.g. an id already in the list is removed, and a missing one is added. The
     * whole list is then written back as a set.
     */
    public static void toggleFavorite(Context context, String ringtoneId) {
        FavoritesStore store = new FavoritesStore(context);
        ArrayList<String> favs = store.getStringList("FAV_LIST");
        if (favs.contains(ringtoneId))
            favs.remove(ringtoneId);
        else
            favs.add(ringtoneId);

        store.putStringList("FAV_LIST", favs);
    }

    public static ArrayList<String> getFavorites(Context context) {
        FavoritesStore store = new FavoritesStore(context);
        ArrayList<String> favs = store.getStringList("FAV_LIST");
        return favs;
    }

    public static boolean isFavorite(Context context, String ringtoneId) {
        FavoritesStore store = new FavoritesStore(context);
        ArrayList<String> favs = store.getStringList("FAV_LIST");
        return favs.contains(ringtoneId);
    }

    public static void showSuccessToast(Activity activity, String value, String message) {
        Toast.makeText(activity, "Your Ringtone Set Successfully", Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessToastCompat(Activity activity, String value, String message) {
        Toast.makeText(activity, "Your Ringtone Set Successfully", Toast.LENGTH_SHORT).show();
    }

    public ArrayList<Ringtone> getRingtones(Context context) {
        // A cached list with at least one entry is returned as is, so resources are read only once
        // per instance.
        if (ringtones != null && ringtones.size() > 0)
            return ringtones;

        // Only the first call finds the field null.
        if (ringtones == null)
            ringtones = new ArrayList<Ringtone>();

        // Filled first and then appended to the cached field.
        ArrayList<Ringtone> loaded = new ArrayList<Ringtone>();

        ArrayList<RingtoneSource> rawData = new ArrayList<RingtoneSource>();
        // Each entry pairs a title string resource with a raw sound resource, and the list order
        // becomes the order of the returned ringtones.
        rawData.add(new RingtoneSource(R.string.ring1, R.raw.t1));
        rawData.add(new RingtoneSource(R.string.ring2, R.raw.t2));
        rawData.add(new RingtoneSource(R.string.ring3, R.raw.t3));
        rawData.add(new RingtoneSource(R.string.ring4, R.raw.ring1));
        rawData.add(new RingtoneSource(R.string.ring5, R.raw.ring2));
        rawData.add(new RingtoneSource(R.string.ring6, R.raw.ring3));
        rawData.add(new RingtoneSource(R.string.ring7, R.raw.ring4));
        rawData.add(new RingtoneSource(R.string.ring8, R.raw.ring5));
        rawData.add(new RingtoneSource(R.string.ring9, R.raw.ring6));
        rawData.add(new RingtoneSource(R.string.ring10, R.raw.ring7));
        rawData.add(new RingtoneSource(R.string.ring11, R.raw.ring8));
        rawData.add(new RingtoneSource(R.string.ring12, R.raw.ring9));
        rawData.add(new RingtoneSource(R.string.ring13, R.raw.ring10));
        rawData.add(new RingtoneSource(R.string.ring14, R.raw.ring11));
        rawData.add(new RingtoneSource(R.string.ring15, R.raw.ring12));
        rawData.add(new RingtoneSource(R.string.ring16, R.raw.ring13));
        rawData.add(new RingtoneSource(R.string.ring17, R.raw.ring14));
        rawData.add(new RingtoneSource(R.string.ring18, R.raw.ring15));
        rawData.add(new RingtoneSource(R.string.ring19, R.raw.ring16));
        rawData.add(new RingtoneSource(R.string.ring20, R.raw.ring17));
        rawData.add(new RingtoneSource(R.string.ring21, R.raw.ring18));
        rawData.add(new RingtoneSource(R.string.ring22, R.raw.ring19));
        rawData.add(new RingtoneSource(R.string.ring23, R.raw.ring20));
        rawData.add(new RingtoneSource(R.string.ring24, R.raw.ring21));
        rawData.add(new RingtoneSource(R.string.ring25, R.raw.ring22));
        rawData.add(new RingtoneSource(R.string.ring26, R.raw.ring23));
        rawData.add(new RingtoneSource(R.string.ring27, R.raw.ring24));
        rawData.add(new RingtoneSource(R.string.ring28, R.raw.ring25));
        rawData.add(new RingtoneSource(R.string.ring29, R.raw.ring26));
        rawData.add(new RingtoneSource(R.string.ring30, R.raw.ring27));
        rawData.add(new RingtoneSource(R.string.ring31, R.raw.ring28));

        for (int i = 0; i < rawData.size(); i++) {
            // getResourceName gives "package:type/entry", so the part after "/" is the raw entry
            // name, e.g. "t1" for R.raw.t1.
            String resourceName = context.getResources().getResourceName(rawData.get(i).getRawResId()).split("/")[1];
            // "0" is a placeholder duration until loadDurations replaces it.
            Ringtone r = new Ringtone(context.getString(rawData.get(i).getTitleResId()), "0", resourceName);
            loaded.add(r);
        }
        this.ringtones.addAll(loaded);
        // The thread gets the cached list itself, so it updates the same objects this call
        // returns.
        loadDurations(context, this.ringtones);
        return this.ringtones;
    }
}
