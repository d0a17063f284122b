/*
 * Lists the titles of the activities in ActivityIndexer.SCREENS, read from each activity's label,
 * and starts the one tapped. The adapter is filled in array order, so a list position is also the
 * index into that array.
 */
package com.mivorio.dev733677.app830190;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The start: lists the app's screens by their titles and opens the one tapped. */
public class HomeActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayAdapter<CharSequence> titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        try {
            for (Class<?> screen : ActivityIndexer.SCREENS) {
                titles.add(getPackageManager().getActivityInfo(new ComponentName(this, screen), 0).loadLabel(getPackageManager()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A class in SCREENS that is not declared as an activity has no info, and the list
            // cannot be built without it.
            throw new IllegalStateException(e);
        }
        setListAdapter(titles);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent(this, ActivityIndexer.SCREENS[position]));
    }
}
