/*
 * Shows one ringtone passed in by the launching intent and plays it with a progress ring. The user
 * can share it, mark it as a favourite, or install it as the ringtone, notification sound, alarm
 * or a contact's ringtone. Clicks route through onClick to handleOption, which checks permissions
 * before it calls applyRingtoneType or opens the contact picker; the picker's result comes back
 * through onActivityResult into assignToContact. Installing copies the raw resource to external
 * storage, replaces its MediaStore row and points the system default or the contact at the new
 * URI. mediaPlayer and playState (0 stopped, 1 playing, 2 paused or finished) are shared by
 * togglePlayPause, onCompletion and updatePlayPauseIcon, while a Handler runnable polls progress
 * every 100 ms.
 */
package com.gartara.jiotune.setcallertune.joomusic.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.gartara.jiotune.setcallertune.joomusic.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Ringtone;
import unnamed.RingtoneHelper;

public class Activity_SetRing extends BaseActivity
        implements MediaPlayer.OnCompletionListener {

    /**
     * Tags the contact-picker launch so that onActivityResult can tell its result apart from
     * others.
     */
    public final int requestCode = 2115;
    /**
     * animateOptionButtons fills this with the four option buttons, and each call appends another
     * four.
     */
    private final List<View> optionViews;
    /**
     * 0 means no player, 1 playing, and 2 paused or played to the end; updatePlayPauseIcon reads
     * it.
     */
    private int playState;
    private MediaPlayer mediaPlayer;
    private ImageButton favButton;
    private ImageView playPauseButton;
    private CircleProgressbar progressBar;
    private Ringtone ringtone;
    /**
     * Bound to the looper of the thread that constructs the activity; progressUpdater runs there
     * and updates the progress ring.
     */
    private Handler handler = new Handler();
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 100 ms only while playing. Once playback is paused,
            // finished or released, the chain ends and startProgressUpdates must restart it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                progressBar.setProgress(
                        RingtoneHelper.percentOf(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()));
                handler.postDelayed(this, 100);
            }
        }
    };

    public Activity_SetRing() {
        this.optionViews = new ArrayList<>();
    }

    /**
     * Copies a raw resource in 1 KB chunks to Android/data/<saveFileName> under external storage,
     * for sharing. The built path is returned whatever the outcome of the copy.
     */
    private String saveRawResource(int rawResId, String saveFileName) {
        FileOutputStream out;
        InputStream ins;
        String fullfilename = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + saveFileName;
        try {
            ins = getResources().openRawResource(rawResId);
            out = new FileOutputStream(fullfilename);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = ins.read(buffer);
                // read returns -1 at the end of the stream; a zero-length read also ends the loop.
                if (length <= 0) {
                    break;
                }
                out.write(buffer, 0, length);
            }
            ins.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }
        return fullfilename;
    }

    /**
     * Installs the current ringtone as the custom ringtone of the contact chosen through
     * pickContact. contactUri is the URI the picker returned, and its last segment is sent as
     * raw_contact_id.
     */
    private void assignToContact(Uri contactUri) {
        String rawId = contactUri.getLastPathSegment();
        String name = "";
        // Copies land in <external storage>/<package>/RingtoneContact/<fileName>; mkdirs does
        // nothing when the folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getHostActivity().getPackageName() + "/RingtoneContact");
        dir.mkdirs();
        try {
            File path = new File(dir, this.ringtone.getFileName());
            OutputStream out = new FileOutputStream(path);
            InputStream ins = getResources().openRawResource(this.ringtone.getResourceId(getHostActivity()));
            RingtoneHelper.copyStream(ins, out);
            ins.close();
            out.flush();
            out.close();
            ContentValues values = new ContentValues();
            values.put("_data", path.getAbsolutePath());
            values.put("title", this.ringtone.getResourceName());
            values.put("mime_type", "audio/mp3");
            values.put("_size", path.length());
            values.put("artist", getStringById(R.string.app_name));
            values.put("is_ringtone", true);
            values.put("is_notification", false);
            values.put("is_alarm", false);
            values.put("is_music", false);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path.getAbsolutePath());
            // Removing any row with the same file path first means that assigning the same
            // ringtone again leaves one MediaStore entry rather than several.
            getContentResolver().delete(uri, "_data=?", new String[]{path.getAbsolutePath()});
            Uri result = getContentResolver().insert(uri, values);
            // Only display_name and _id are read below; _id builds the contact URI that gets
            // updated.
            Cursor cursor = managedQuery(contactUri, new String[]{"_id", "display_name", "has_phone_number"}, null, null, null);

            // If the picked contact has no row, no contact is updated and no toast appears.
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                Uri selectedContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                ContentValues contentValues = new ContentValues();
                contentValues.put("raw_contact_id", rawId);
                // The contact stores the MediaStore URI inserted above, not the file path.
                contentValues.put("custom_ringtone", result.toString());
                getContentResolver().update(selectedContactUri, contentValues, null, null);
                RingtoneHelper.showSuccessToastCompat(this, "", String.format(getStringById(R.string.assign_rt_msg), name));
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always releases any earlier player through stopPlayback, so at most one MediaPlayer exists.
     * It then plays the ringtone's URI from the start and begins progress polling.
     */
    private void playRingtone(Ringtone ringtone) {
        try {
            stopPlayback();
            Uri uri = ringtone.getUri(getHostActivity());
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnCompletionListener(this);
            // prepare() blocks until the source is ready.
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDataSource(getApplicationContext(), uri);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            // playState becomes 1 only after start succeeds; on failure it stays 0 from
            // stopPlayback, and the icon shows play.
            this.playState = 1;
            startProgressUpdates();
        } catch (Exception e) {
            // A player that failed to set up is released, so the next tap creates a new one.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }
        // Runs after success or failure, so the icon matches playState either way.
        updatePlayPauseIcon();
    }

    /**
     * Options 1, 3 and 4 go straight to applyRingtoneType, and option 2 opens the contact picker.
     * Nothing happens unless the storage check returns true, and option 2 also needs the contacts
     * check to return true.
     */
    private void handleOption(int requestType) {
        if (RingtoneHelper.requestStoragePermissions(this, false)) {
            switch (requestType) {
                case 1:
                    applyRingtoneType(requestType);
                    return;
                case 2:
                    if (RingtoneHelper.requestContactsPermission(getHostActivity())) {
                        pickContact();
                        return;
                    }
                    return;
                case 3:
                    applyRingtoneType(requestType);
                    return;
                case 4:
                    applyRingtoneType(requestType);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Maps request 1 to RingtoneManager.TYPE_RINGTONE, 3 to TYPE_NOTIFICATION and 4 to
     * TYPE_ALARM. Only the matching is_* flag is set. The folder stays SMSNOTIF for notifications.
     */
    private void applyRingtoneType(int requestType) {
        // Worked case: request 4 writes <external storage>/<package>/Alarm/<fileName>, inserts it
        // with is_alarm true and makes it the default alarm sound. Request 3 keeps the SMSNOTIF
        // folder set here.
        boolean changeAlarm = false;
        boolean changeRingtone = false;
        boolean changeNotification = false;
        String typeName = null;
        String folderName = "/SMSNOTIF";
        int type = RingtoneManager.TYPE_RINGTONE;
        // If the write-settings check fails, the whole method does nothing and shows no toast.
        if (RingtoneHelper.checkWriteSettingsPermission(this)) {
            typeName = getStringById(R.string.change_rt_msg);
            switch (requestType) {
                case 1:
                    typeName = getStringById(R.string.change_rt_msg);
                    type = RingtoneManager.TYPE_RINGTONE;
                    changeRingtone = true;
                    folderName = "/Ringtone";
                    break;
                case 3:
                    typeName = getStringById(R.string.change_notification_msg);
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    changeNotification = true;
                    break;
                case 4:
                    typeName = getStringById(R.string.change_alarm_msg);
                    type = RingtoneManager.TYPE_ALARM;
                    changeAlarm = true;
                    folderName = "/Alarm";
                    break;
            }
            // mkdirs does nothing when the folder already exists.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getHostActivity().getPackageName() + folderName);
            dir.mkdirs();
            try {
                File path = new File(dir, this.ringtone.getFileName());
                OutputStream out = new FileOutputStream(path);
                InputStream ins = getResources().openRawResource(this.ringtone.getResourceId(getHostActivity()));
                RingtoneHelper.copyStream(ins, out);
                ins.close();
                out.flush();
                out.close();
                ContentValues values = new ContentValues();
                values.put("_data", path.getAbsolutePath());
                values.put("title", this.ringtone.getResourceName());
                values.put("mime_type", "audio/*");
                values.put("artist", "");
                values.put("is_ringtone", changeRingtone);
                values.put("is_notification", changeNotification);
                values.put("is_alarm", changeAlarm);
                values.put("is_music", false);
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(path.getAbsolutePath());
                // Replacing any existing row for this path keeps repeated installs to a single
                // MediaStore entry.
                getContentResolver().delete(uri, "_data=?", new String[]{path.getAbsolutePath()});
                Uri newUri = getContentResolver().insert(uri, values);
                // A null insert result leaves the system default unchanged and skips the toast.
                if (newUri == null) {
                    return;
                }
                // type selects which system default (ringtone, notification or alarm) now points
                // at the new row.
                RingtoneManager.setActualDefaultRingtoneUri(getHostActivity(), type, newUri);
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                return;
            }
            // A failed copy or insert returned above without a toast. Which toast appears depends
            // only on the "valide" flag in MyPref.
            SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            // Defaults to false when the key was never written, which selects the messageringtones
            // toast.
            boolean valide = prefs.getBoolean("valide", false);
            if (valide==false) {
                RingtoneHelper.showSuccessToast(this, "", getString(R.string.messageringtones));
            } else {
                RingtoneHelper.showSuccessToastCompat(this, "", typeName);

            }
        }
    }

    /**
     * Needs this.ringtone set first. It fills the title and duration text, sets the favourite
     * button from the stored favourites, keeps view references for later use and passes the seven
     * clickable ids to findClickableView.
     */
    private void initViews() {
        TextView timeView = (TextView) findViewById(R.id.txtTime);
        ((TextView) findViewById(R.id.txt_name)).setText(this.ringtone.getTitle());
        timeView.setText(RingtoneHelper.formatDuration(getApplicationContext(), this.ringtone.getDurationSeconds()));
        this.favButton = (ImageButton) findViewById(R.id.btn_fav);
        if (RingtoneHelper.isFavorite(getHostActivity(), this.ringtone.getResourceName())) {
            this.favButton.setSelected(true);
        } else {
            this.favButton.setSelected(false);
        }
        this.playPauseButton = (ImageView) findViewById(R.id.btnPlay_Pause);
        this.progressBar = (CircleProgressbar) findViewById(R.id.cProgressbar);
        findClickableView(R.id.btnPlay_Pause);
        findClickableView(R.id.btnShare);
        findClickableView(R.id.btn_fav);
        findClickableView(R.id.btnOption1);
        findClickableView(R.id.btnOption2);
        findClickableView(R.id.btnOption3);
        findClickableView(R.id.btnOption4);
    }

    /**
     * Each option button starts at scale zero and grows to full size, with starts staggered 100 ms
     * apart: delays of 330, 430, 530 and 630 ms.
     */
    private void animateOptionButtons() {
        long delay = 230;
        View option1 = findViewById(R.id.btnOption1);
        View option2 = findViewById(R.id.btnOption2);
        View option3 = findViewById(R.id.btnOption3);
        View option4 = findViewById(R.id.btnOption4);
        this.optionViews.add(option1);
        this.optionViews.add(option2);
        this.optionViews.add(option3);
        this.optionViews.add(option4);
        for (int i = 0; i < this.optionViews.size(); i++) {
            View child = this.optionViews.get(i);
            child.setScaleX(0.0f);
            child.setScaleY(0.0f);
            delay += 100;
            child.animate().setStartDelay(delay).scaleX(1.0f).scaleY(1.0f);
        }
    }

    /**
     * With no player, it plays from scratch. Otherwise it pauses a playing player or resumes a
     * paused or finished one; after onCompletion, start replays from the beginning. Polling
     * restarts either way, and the updater stops by itself while paused.
     */
    private void togglePlayPause() {
        if (this.mediaPlayer == null) {
            playRingtone(this.ringtone);
        } else {
            if (this.mediaPlayer.isPlaying()) {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.pause();
                    this.playState = 2;
                }
            } else if (this.mediaPlayer != null) {
                this.mediaPlayer.start();
                this.playState = 1;
            }
            updatePlayPauseIcon();
            startProgressUpdates();
        }
    }

    /**
     * Leaves mediaPlayer null and playState 0, so the next play tap builds a new player.
     */
    private void stopPlayback() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.playState = 0;
    }

    /**
     * Any other playState value leaves the icon as it is.
     */
    private void updatePlayPauseIcon() {
        switch (this.playState) {
            case 0:
            case 2:
                this.playPauseButton.setImageResource(R.drawable.play_ic_big);
                return;
            case 1:
                this.playPauseButton.setImageResource(R.drawable.pause_ic_big);
                return;
            default:
                return;
        }
    }

    /**
     * The raw resource is first copied to a real file so that FileProvider can expose it;
     * getUriForFile needs a provider registered under the authority <package>.fileprovider.
     */
    private void shareRingtone() {
        File saved = new File(saveRawResource(this.ringtone.getResourceId(getHostActivity()), this.ringtone.getFileName()));
        // Other apps read the copy through this app's FileProvider, with a read grant.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", saved);
        Intent share = new Intent();
        share.setAction("android.intent.action.SEND");
        share.setType("audio/mp3");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra("android.intent.extra.STREAM", uri);
        startActivity(Intent.createChooser(share, "Choose"));
    }

    /**
     * The button's selected state is flipped locally rather than read again from the stored
     * favourites.
     */
    private void toggleFavorite() {
        RingtoneHelper.toggleFavorite(getHostActivity(), this.ringtone.getResourceName());
        this.favButton.setSelected(!this.favButton.isSelected());
    }

    /**
     * Opens the system contact picker; the chosen contact's URI comes back through
     * onActivityResult with requestCode.
     */
    public void pickContact() {
        startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), this.requestCode);
    }

    /**
     * Removing pending runs first keeps a single 100 ms polling chain, even when this is called
     * repeatedly.
     */
    public void startProgressUpdates() {
        this.handler.removeCallbacks(this.progressUpdater);
        this.handler.postDelayed(this.progressUpdater, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // data.getData() is the picked contact's URI.
            assignToContact(data.getData());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btnOption1:
                handleOption(1);
                return;
            case R.id.btnOption2:
                handleOption(2);
                return;
            case R.id.btnOption3:
                handleOption(3);
                return;
            case R.id.btnOption4:
                handleOption(4);
                return;
            case R.id.btnPlay_Pause:
                togglePlayPause();
                return;
            case R.id.btnShare:
                shareRingtone();
                return;
            case R.id.btn_fav:
                toggleFavorite();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The player is kept, so the next tap calls start and replays from the beginning; the ring
        // resets to zero.
        this.playState = 2;
        this.progressBar.setProgress(0.0f);
        updatePlayPauseIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_ringtones);
        // The launching intent must carry a Serializable Ringtone under "item". It has to be read
        // before initViews, which uses it.
        this.ringtone = (Ringtone) getIntent().getExtras().getSerializable("item");
        initViews();
        animateOptionButtons();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player; with mediaPlayer null, the progress runnable stops rescheduling
        // itself.
        stopPlayback();
    }

    @Override
    public void onRequestPermissionsResult(int requestType, String[] permissions, int[] grantResults) {
        // Only request code 47 is handled, and other codes are ignored.
        switch (requestType) {
            case 47:
                Map<String, Integer> perms = new HashMap<>();
                // Seeding the key keeps the lookup below from unboxing null.
                perms.put("android.permission.READ_CONTACTS", PackageManager.PERMISSION_GRANTED);
                // An empty grantResults, as from an interrupted request, changes nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // When READ_CONTACTS is granted, the picker opens right away and continues the
                    // contact-assign flow.
                    if (perms.get("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                        pickContact();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        // Nothing beyond the default resume happens here.
        super.onResume();
    }
}
