/*
 * Builds the launcher's list from the ringtones RingtoneHelper returns and sends every click
 * through the one onClick inherited from BaseActivity. The how-to button is told apart by its id,
 * and any other clicked view is treated as a row whose tag holds its Ringtone. onCreate must fill
 * ringtones before the adapter is set, because the adapter reads that list for its count and its
 * rows.
 */
package com.gartara.jiotune.setcallertune.joomusic.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartara.jiotune.setcallertune.joomusic.R;

import java.util.ArrayList;

import unnamed.DividerItemDecoration;
import unnamed.Ringtone;
import unnamed.RingtoneHelper;

/**
 * The launcher screen: lists the bundled ringtones, opens the tapped one in Activity_SetRing and
 * opens the how-to-use screen. It asks for the storage permissions that setting a tone needs.
 */
public class Activity_Main extends BaseActivity {

    /**
     * Assigned once in onCreate and read by the adapter for both its size and its rows; nothing
     * here reloads it while the screen lives.
     */
    private ArrayList<Ringtone> ringtones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.ringtones = RingtoneHelper.getInstance().getRingtones(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The 16 is the divider inset in dp; DividerItemDecorationTest expects round(16 × density)
        // px on the left of each row, e.g. 32 px at density 2.
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 16));
        list.setAdapter(new RingtoneAdapter());
        // The returned view is dropped; the call is made only so this screen becomes the button's
        // listener.
        findClickableView(R.id.btnHowToUse);
        // LauncherTest expects this to ask for READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE
        // with request code 45.
        RingtoneHelper.requestStoragePermissions(this, true);
    }

    /**
     * The how-to button opens its screen; a row carries its Ringtone as tag and opens it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHowToUse) {
            startActivity(new Intent(this, Activity_Info_Howtouse.class));
        } else {
            // Every view other than the how-to button lands here, so a new clickable view must be
            // matched by id above this branch. The Ringtone goes under the "item" key, which
            // Activity_SetRing reads.
            startActivity(new Intent(this, Activity_SetRing.class).putExtra("item", (Ringtone) v.getTag()));
        }
    }

    private class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // All rows share the activity as listener, so which tone was tapped is known only from
            // the tag set in onBindViewHolder.
            row.setOnClickListener(Activity_Main.this);
            // An empty anonymous subclass is enough, since the row is kept as itemView and cast to
            // TextView when bound.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Ringtone ringtone = ringtones.get(position);
            ((TextView) holder.itemView).setText(ringtone.getTitle());
            // The tag is set again on every bind, so a recycled row opens the tone it now shows.
            holder.itemView.setTag(ringtone);
        }

        @Override
        public int getItemCount() {
            return ringtones.size();
        }
    }
}
