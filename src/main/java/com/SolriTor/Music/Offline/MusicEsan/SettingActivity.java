/*
 * Shows the settings screen under its own toolbar, with the window styled by SongController;
 * tapping the about row opens AboutActivity, and the toolbar's up arrow acts as back.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.music.util.SongController;

/**
 * The settings screen; its one entry opens the about screen.
 */
public class SettingActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        new SongController(this).applyWindowStyle(getWindow());

        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.nav_title_settings));
        setSupportActionBar(toolbar);
        // The up arrow this enables is reported as android.R.id.home in onOptionsItemSelected
        // below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.ll_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item as handled, so the superclass does not act on it as
            // well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
