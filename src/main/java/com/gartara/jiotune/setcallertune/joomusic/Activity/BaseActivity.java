/*
 * Gives each screen a single onClick that receives the clicks of all views wired through
 * findClickableView, so subclasses branch on the view id there; the default body ignores clicks.
 */
package com.gartara.jiotune.setcallertune.joomusic.Activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens: each screen is its own click listener, and clickable views are
 * wired to it through findClickableView.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    public Activity getHostActivity() {
        return this;
    }

    public String getStringById(int id) {
        return getResources().getString(id);
    }

    /**
     * Finds the view and makes this screen its click listener.
     */
    public View findClickableView(int id) {
        View view = findViewById(id);
        // Call only after setContentView, with an id in that layout; otherwise findViewById gives
        // null and this line throws.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
