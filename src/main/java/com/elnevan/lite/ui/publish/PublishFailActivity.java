package com.elnevan.lite.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elnevan.lite.R;
import com.elnevan.lite.service.PublishService;
import com.elnevan.lite.utils.Preferences;

/**
 * Shown when a background publish failed: the post stays cached and can be sent again, or dropped.
 */
public class PublishFailActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_fail);
        findViewById(R.id.tv_retry).setOnClickListener(this);
        findViewById(R.id.tv_give_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_retry) {
            // The service publishes whatever the cache still holds.
            startService(new Intent(this, PublishService.class));
        } else {
            Preferences.remove("publish_feed_list_cache");
        }
        finish();
    }
}
