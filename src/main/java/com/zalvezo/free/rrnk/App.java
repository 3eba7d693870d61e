/*
 * Prepares Sugar ORM and the Parse client once per process, in Application.onCreate, before any
 * activity runs, so every screen's database queries and server calls can assume both are ready.
 */
package com.zalvezo.free.rrnk;

import android.app.Application;

import com.orm.SugarContext;
import com.parse.Parse;

/**
 * Opens the story database and connects the Parse client to the story server named in
 * res/values/settings.xml.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
