/*
 * Shows one switch bound to an int setting and writes each toggle straight back to the settings
 * store, so there is no separate save step.
 */
package com.telvebex.gallery.androidgallery.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.utils.AppConstants;

/**
 * The brightness switch ("param_valid_brightness", 0 or 1). Leaving returns RESULT_OK, so the
 * main screen reloads its lists with the new value.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Set before any change, so however the user leaves, the caller sees RESULT_OK whether or
        // not the switch was touched.
        setResult(RESULT_OK);
        Switch brightness = (Switch) findViewById(R.id.switchBrightness);
        // A key that was never set reads 0, so the switch starts off on first use.
        brightness.setChecked(AppConstants.getIntPref(this, "param_valid_brightness") == 1);
        brightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Stored as 1 or 0 rather than a boolean, because AppConstants keeps only ints.
                AppConstants.setIntPref(SettingActivity.this, "param_valid_brightness", checked ? 1 : 0);
            }
        });
    }
}
