/*
 * Stores string lists in the app's private SharedPreferences file as string sets, so order is lost
 * and duplicates collapse on write. getStringList returns a new ArrayList that is empty when the
 * key is absent, so changing it does not change what is stored until putStringList writes it back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FavoritesStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("RINGTONE_OFFLINE_PRO_KEY", Context.MODE_PRIVATE);
        // One editor is made per store and reused for every write.
        editor = prefs.edit();
    }

    public ArrayList<String> getStringList(String key) {
        Set<String> stored = prefs.getStringSet(key, null);
        ArrayList<String> list;
        if (stored == null) {
            list = new ArrayList<String>();
        } else {
            list = new ArrayList<String>();
            list.addAll(stored);
        }
        return list;
    }

    public void putStringList(String key, ArrayList<String> list) {
        Set<String> set = new HashSet<String>();
        set.addAll(list);
        // commit writes to disk synchronously before returning.
        editor.putStringSet(key, set).commit();
    }
}
