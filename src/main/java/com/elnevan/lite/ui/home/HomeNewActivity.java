package com.elnevan.lite.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elnevan.lite.R;

/**
 * The main screen: its pages switch in one container by tag, chosen by the bottom bar or by the
 * extra HOME_TYPE_PAGE.
 */
public class HomeNewActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG_HOME = "tag_home";

    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        findViewById(R.id.tv_tab_home).setOnClickListener(this);
        showPage(getIntent().getStringExtra("HOME_TYPE_PAGE"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPage(intent.getStringExtra("HOME_TYPE_PAGE"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tab_home) {
            showPage(TAG_HOME);
        }
    }

    /** Shows the page with this tag, made the first time it is shown; an unknown tag shows home. */
    public void showPage(String tag) {
        Fragment page = createPage(tag);
        if (page == null) {
            tag = TAG_HOME;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = currentTag == null ? null : manager.findFragmentByTag(currentTag);
        if (current != null && !tag.equals(currentTag)) {
            transaction.hide(current);
        }
        Fragment shown = manager.findFragmentByTag(tag);
        if (shown != null) {
            transaction.show(shown);
        } else if ((shown = createPage(tag)) != null) {
            transaction.add(R.id.fl_home_content, shown, tag);
        }
        transaction.commitAllowingStateLoss();
        currentTag = tag;
    }

    private Fragment createPage(String tag) {
        return null;
    }
}
