package com.elrotro.media.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.elrotro.media.R;
import com.elrotro.media.adapter.StoryPagerAdapter;

/**
 * Story player: the 36 season lists in a pager above the player. The user's uid, token and the
 * channel come with the starting Intent, as for the other screens the garden starts.
 */
public class StoryActivity extends FragmentActivity {
    public String uid;
    public String token;
    public String channel;
    public int versionCode;
    /** Base URL of the story-list server, ending in "/". */
    public String host = "http://www.service.example:80/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = extra("uid");
        token = extra("token");
        channel = extra("channel");
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        setContentView(R.layout.activity_story);
        ((ViewPager) findViewById(R.id.storyPager)).setAdapter(new StoryPagerAdapter(getSupportFragmentManager()));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.playContainer, new StoryPlayFragment()).commit();
        }
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }
}
