package com.pesonal.adsdk;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ad SDK's thank-you screen (not the real library; shows no ad): a short
 * thank-you text built in code. Back finishes it.
 */
public class thankyou extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText("Thank you!");
        setContentView(text);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
