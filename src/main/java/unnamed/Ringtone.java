/*
 * Describes one bundled sound by title, duration in milliseconds as text, and raw resource name.
 * From the name it derives the sound's android.resource URI, its resource id and an mp3 file name.
 * It is Serializable, so it can be passed between components.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

public class Ringtone implements Serializable {
    public String duration;
    public String title;
    public String resourceName;
    public boolean selected;
    public int index;

    public Ringtone(String title, String duration, String resourceName) {
        this.title = title;
        this.duration = duration;
        this.resourceName = resourceName;
    }

    public Uri getUri(Context context) {
        return Uri.parse("android.resource://" + RingtoneHelper.getAppPackage(context) + "/raw/" + getResourceName());
    }

    public String getTitle() {
        return title;
    }

    public int getResourceId(Context context) {
        // getIdentifier returns 0 when this package has no raw resource with that name.
        return context.getResources().getIdentifier(getResourceName(), "raw", context.getPackageName());
    }

    public String getDuration() {
        // A null or empty duration reads as "0", so getDurationSeconds never parses an empty
        // string.
        return (duration == null || duration.length() == 0) ? "0" : duration;
    }

    public int getDurationSeconds() {
        // Integer division drops the remainder, e.g. "30500" gives 30 and the placeholder "0"
        // gives 0.
        return Integer.parseInt(getDuration()) / 1000;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getFileName() {
        return resourceName + ".mp3";
    }
}
