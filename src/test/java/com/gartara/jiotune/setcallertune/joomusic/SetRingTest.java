/*
 * Robolectric tests for Activity_SetRing. Each test opens the first bundled tone with a recording
 * MediaStore provider registered, so every row the screen inserts can be inspected. They cover the
 * duration text, the play/pause preview timed by ShadowMediaPlayer, favourites, sharing, and
 * setting the ringtone, notification and alarm sounds through Settings.System. They also cover
 * setting a contact's ringtone through the picker result and the permission gates around all of
 * these. The screen is driven only by clicks followed by idling the main looper, so queued
 * callbacks run before each assertion.
 */
package com.gartara.jiotune.setcallertune.joomusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartara.jiotune.setcallertune.joomusic.Activity.Activity_SetRing;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.Ringtone;
import unnamed.RingtoneHelper;

@RunWith(RobolectricTestRunner.class)
public class SetRingTest {

    /**
     * The toast every successful set shows; its absence is also used to prove that nothing was
     * reported.
     */
    private static final String SUCCESS = "Your Ringtone Set Successfully";

    private final Application app = RuntimeEnvironment.getApplication();
    private Ringtone tone;
    private Activity_SetRing screen;
    /**
     * Shadow of the screen's resolver, set in openFirstTone; it installs contact cursors and
     * records the update statements the screen issues.
     */
    private ShadowContentResolver resolver;

    /** Stands in for the phone's MediaStore: keeps each inserted row under the next id. */
    private static class MediaRows extends ContentProvider {
        /**
         * Rows are kept in insertion order; row n, counting from 1, is the one whose Uri ends in
         * /n, which the Settings and contact assertions rebuild.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * When true, insert keeps nothing and returns null, so the screen sees a refused row.
         */
        boolean refuse;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuse) {
                return null;
            }
            rows.add(values);
            // The id is the new size, so the first insert returns /1 and the second /2, matching
            // the Uris asserted later.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Delete, query, update and getType do nothing; only inserts are observed by these tests.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty row list.
     */
    private final MediaRows media = new MediaRows();

    @Before
    public void openFirstTone() {
        // Registered before the screen opens, so every MediaStore insert the screen makes lands in
        // media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // Tone 1, whose copies the file tests expect under the name t1.mp3.
        tone = RingtoneHelper.getInstance().getRingtones(app).get(0);
        // Without registered media info ShadowMediaPlayer cannot prepare the tone. The 10000 ms
        // duration and 0 ms preparation delay make each second of playback 10% progress.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone.getUri(app)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        screen = open(tone);
        resolver = shadowOf(screen.getContentResolver());
    }

    private Activity_SetRing open(Ringtone ringtone) {
        Intent intent = new Intent(app, Activity_SetRing.class).putExtra("item", ringtone);
        return Robolectric.buildActivity(Activity_SetRing.class, intent).setup().get();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, such as dialogs, toasts and
        // started activities, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    private void allowWriteSettings(boolean allowed) {
        // MODE_ALLOWED or MODE_ERRORED on the write-settings app op decides whether this app may
        // change system settings.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The row last inserted into MediaStore. */
    private ContentValues lastRow() {
        // Throws IndexOutOfBoundsException when nothing was inserted, so call it only after a set
        // that should insert.
        return media.rows.get(media.rows.size() - 1);
    }

    private int shownIcon() {
        ImageView icon = screen.findViewById(R.id.btnPlay_Pause);
        // Tells which drawable resource the button was given, so a test can compare it with
        // play_ic_big or pause_ic_big.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private float progress() {
        return ((CircleProgressbar) screen.findViewById(R.id.cProgressbar)).getProgress();
    }

    @Test
    public void showsTheToneWithTheDurationReadInTheBackground() throws Exception {
        // Clearing the RingtoneHelper singleton makes getInstance build a fresh list that reads
        // durations again, now with the metadata added below.
        Field instance = RingtoneHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // 125000 ms is 125 s, which formatDuration shows as 2:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, tone.getUri(app)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        Ringtone loaded = RingtoneHelper.getInstance().getRingtones(app).get(0);
        // Durations are filled in on another thread, so this polls up to 100 × 50 ms = 5 s until
        // the text is no longer "0"; after that the test goes on either way.
        for (int i = 0; i < 100 && "0".equals(loaded.getDuration()); i++) {
            Thread.sleep(50);
        }
        // Opened only after loading so that the screen shows the new duration.
        screen = open(loaded);
        assertEquals("Tone 1", ((TextView) screen.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("2:05", ((TextView) screen.findViewById(R.id.txtTime)).getText().toString());
    }

    @Test
    public void previewPlaysPausesAndPlaysAgainAfterTheEnd() {
        assertEquals(R.drawable.play_ic_big, shownIcon());
        tap(R.id.btnPlay_Pause);
        assertEquals(R.drawable.pause_ic_big, shownIcon());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // 3 s of the 10 s tone is 30%.
        assertEquals(30f, progress(), 0f);

        tap(R.id.btnPlay_Pause);
        assertEquals(R.drawable.play_ic_big, shownIcon());

        tap(R.id.btnPlay_Pause);
        // Another 8 s runs past the end (3 + 8 = 11 s), so completion must put back the play icon
        // and reset progress to 0.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(R.drawable.play_ic_big, shownIcon());
        assertEquals(0f, progress(), 0f);

        // After completion a tap must start playback again.
        tap(R.id.btnPlay_Pause);
        assertEquals(R.drawable.pause_ic_big, shownIcon());
    }

    @Test
    public void aToneThatFailsToLoadLeavesNoBrokenPlayer() {
        // Makes setting this tone as data source throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, tone.getUri(app)), new IOException("unreadable"));
        tap(R.id.btnPlay_Pause);
        // The second tap comes after a failed load and must still leave the play icon showing.
        tap(R.id.btnPlay_Pause);
        assertEquals(R.drawable.play_ic_big, shownIcon());
        // Called directly to check that tearing down after a failed load does not throw.
        screen.onDestroy();
    }

    @Test
    public void favouriteTogglesAndIsKept() {
        tap(R.id.btn_fav);
        assertTrue(screen.findViewById(R.id.btn_fav).isSelected());
        // Favourites are stored by resource name.
        assertTrue(RingtoneHelper.getFavorites(app).contains(tone.getResourceName()));

        // A new screen has fresh views, so its selected state must come from the stored
        // favourites.
        screen = open(tone);
        assertTrue(screen.findViewById(R.id.btn_fav).isSelected());
        tap(R.id.btn_fav);
        assertFalse(RingtoneHelper.isFavorite(app, tone.getResourceName()));
    }

    @Test
    public void shareOffersTheCopiedFileAsMp3() {
        // The folder is made first so the test does not depend on the screen creating it.
        File copy = new File(Environment.getExternalStorageDirectory(), "Android/data/t1.mp3");
        copy.getParentFile().mkdirs();
        tap(R.id.btnShare);
        // All 8044 bytes of the bundled sound must be copied.
        assertEquals(8044, copy.length());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri with read permission granted; the provider behind it must
        // report the full 8044 bytes in its SIZE column.
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(8044, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void setsRingtoneNotificationAndAlarm() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowWriteSettings(true);
        // Index i links a button with the folder its copy goes to, the one flag that must be true
        // and the system setting that must name the row.
        int[] buttons = {R.id.btnOption1, R.id.btnOption3, R.id.btnOption4};
        String[] folders = {"Ringtone", "SMSNOTIF", "Alarm"};
        String[] flags = {"is_ringtone", "is_notification", "is_alarm"};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        for (int i = 0; i < 3; i++) {
            // Reset each round so the toast checked below comes from this tap.
            ShadowToast.reset();
            tap(buttons[i]);
            File file = new File(Environment.getExternalStorageDirectory(),
                    app.getPackageName() + "/" + folders[i] + "/t1.mp3");
            assertEquals(8044, file.length());
            ContentValues row = lastRow();
            assertEquals(file.getAbsolutePath(), row.getAsString("_data"));
            for (String flag : flags) {
                // Exactly one flag is true; the other two must be stored as false, since a missing
                // key gives null from getAsBoolean and fails the check.
                assertEquals(flag.equals(flags[i]), row.getAsBoolean(flag));
            }
            // The setting must hold the content Uri for the file's path plus the id MediaRows
            // handed out: /1 in the first round, /2 in the second, /3 in the third.
            assertEquals(MediaStore.Audio.Media.getContentUriForPath(file.getPath()) + "/" + media.rows.size(),
                    Settings.System.getString(screen.getContentResolver(), settings[i]));
            assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutWriteSettingsTheDialogOpensTheSystemScreen() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowWriteSettings(false);
        tap(R.id.btnOption1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With the op refused the dialog must appear; its positive button must open
        // ACTION_MANAGE_WRITE_SETTINGS for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), started.getData());
        // The ringtone stays unset because write access was never obtained.
        assertNull(Settings.System.getString(screen.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void setsAContactsRingtone() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        tap(R.id.btnOption2);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        Uri contact = pickAda(pick);

        // The first update must target the picked contact and carry custom_ringtone.
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertTrue(lastRow().getAsBoolean("is_ringtone"));
        // /1 because this is the only MediaStore insert in the test.
        String row = MediaStore.Audio.Media.getContentUriForPath(lastRow().getAsString("_data")) + "/1";
        assertEquals(row, update.getContentValues().getAsString("custom_ringtone"));
        assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedMediaStoreRowIsNotReportedAsSet() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        allowWriteSettings(true);
        // Both the system path and the contact path meet a null insert; neither may write a
        // setting, update the contact or show the success toast.
        media.refuse = true;
        tap(R.id.btnOption1);
        tap(R.id.btnOption2);
        pickAda(shadowOf(screen).getNextStartedActivityForResult().intent);
        assertNull(Settings.System.getString(screen.getContentResolver(), Settings.System.RINGTONE));
        assertTrue(resolver.getUpdateStatements().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Answers the contact picker with contact 7, "Ada". */
    private Uri pickAda(Intent pick) {
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // A minimal cursor: "_id" maps to column 0 with value "7" and every other column to 1 with
        // "Ada"; moveToFirst always succeeds.
        resolver.setCursor(contact, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return "_id".equals(column) ? 0 : 1;
            }

            @Override
            public String getString(int column) {
                return column == 0 ? "7" : "Ada";
            }
        });
        // Delivers the picker's answer as the system would, with the contact Uri as data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        return contact;
    }

    @Test
    public void contactsRequestAnswerOpensThePickerOnlyWhenGranted() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.btnOption2);
        // With storage granted but not contacts, the tap asks for permission with code 47 instead
        // of opening the picker.
        assertEquals(47, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Consumed here so the checks below see only what the permission answers start.
        shadowOf(screen).getNextStartedActivityForResult(); // the system's permission dialog

        String[] contacts = {Manifest.permission.READ_CONTACTS};
        screen.onRequestPermissionsResult(47, contacts, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial must open no picker; the grant below must open it.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        screen.onRequestPermissionsResult(47, contacts, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void nothingChangesWithoutStorageOrWhenThePickIsCancelled() {
        allowWriteSettings(true);
        // Without storage every option does nothing, even with write-settings allowed: no request,
        // no picker, no toast, no insert.
        for (int id : new int[]{R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4}) {
            tap(id);
        }
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(media.rows.isEmpty());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        tap(R.id.btnOption2);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled pick with null data must change nothing.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(media.rows.isEmpty());
        assertTrue(resolver.getUpdateStatements().isEmpty());
    }
}
