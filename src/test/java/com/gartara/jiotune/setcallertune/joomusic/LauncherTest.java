/*
 * Robolectric tests that start whichever activity the manifest's launcher intent names, instead of
 * naming Activity_Main directly. They check the list's 31 rows and the storage request, that a
 * tapped row hands its Ringtone to Activity_SetRing, and that the how-to button opens its screen.
 * Each follow-on screen is built from the intent the launcher actually started, so the tests cover
 * both sides of the hand-over.
 */
package com.gartara.jiotune.setcallertune.joomusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gartara.jiotune.setcallertune.joomusic.Activity.Activity_Info_Howtouse;
import com.gartara.jiotune.setcallertune.joomusic.Activity.Activity_SetRing;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Ringtone;

/**
 * Starts the app the way Android does: the launcher intent that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Activity launcher;

    @Before
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and the next
        // line would then throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() creates, starts, resumes and shows the activity, so the list is attached before
        // the tests read it.
        launcher = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work queued on the main looper during start-up before any test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheBundledTonesAndAsksForStorage() {
        RecyclerView list = launcher.findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Titles must run from Tone 1 to Tone 31 in list order, as the loop checks.
        assertEquals(31, adapter.getItemCount());
        for (int i = 0; i < 31; i++) {
            // Rows are created and bound by hand rather than read from the laid-out children, so
            // every position is checked whether or not it is on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals("Tone " + (i + 1), ((TextView) holder.itemView).getText().toString());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(45, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void tappedRowOpensTheSetRingtoneScreenWithThatTone() {
        RecyclerView list = launcher.findViewById(R.id.list);
        // Child 2 is the third laid-out row, so the list must start at the top and show at least
        // three rows; this row is Tone 3.
        list.getChildAt(2).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Activity_SetRing.class.getName(), started.getComponent().getClassName());
        assertEquals("Tone 3", ((Ringtone) started.getSerializableExtra("item")).getTitle());

        // Giving the captured intent to a new Activity_SetRing checks that the receiving side
        // reads the same "item" extra and shows its title.
        Activity screen = Robolectric.buildActivity(Activity_SetRing.class, started).setup().get();
        assertEquals("Tone 3", ((TextView) screen.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void howToUseButtonOpensItsScreenWithTheBanner() {
        launcher.findViewById(R.id.btnHowToUse).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Activity_Info_Howtouse.class.getName(), started.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(Activity_Info_Howtouse.class, started).setup().get();
        // AdView here is the stub view, so this checks only that the layout inflates the banner
        // class, not that an ad loads.
        assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
    }
}
