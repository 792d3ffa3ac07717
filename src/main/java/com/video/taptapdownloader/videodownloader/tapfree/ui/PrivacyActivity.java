/*
 * Builds the privacy screen at runtime from one padded, selectable TextView holding the
 * privacy_policy string, placed inside a ScrollView that becomes the whole content.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.video.taptapdownloader.videodownloader.tapfree.R;

/**
 * Shows the app's privacy statement in a scrolling text view built in code (no layout).
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_privacy);
        // Converts 16 dp to pixels: density 2.0 gives 32 px, and the cast drops fractions, so
        // density 1.33 gives 21.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setTextIsSelectable(true);
        text.setText(R.string.privacy_policy);
        ScrollView scroll = new ScrollView(this);
        // A ScrollView takes a single direct child, here the text view.
        scroll.addView(text);
        setContentView(scroll);
    }
}
