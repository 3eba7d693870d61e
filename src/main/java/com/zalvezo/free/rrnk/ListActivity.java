/*
 * Shows every stored story as a row of title, preview and status, and opens the story screen when
 * a row is tapped. onCreate loads the records into the static list, reverses it and binds that
 * same list object to an adapter. A tap passes only the row position. The list's order must
 * therefore stay unchanged until the story screen has read it.
 */
package com.zalvezo.free.rrnk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvezo.free.rrnk.model.Item;

import java.util.Collections;
import java.util.List;

/**
 * Lists the stored stories newest first, the order DetailActivity uses, so a row's position is
 * the story's "index" there. DetailActivity marks stories read in the static items list.
 */
public class ListActivity extends AppCompatActivity {

    public static List<Item> items;
    ArrayAdapter<Item> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The list is reversed in place, so stories saved as 1, 2, 3 become rows Story 3, Story 2,
        // Story 1, the order StoryTest expects.
        items = Item.listAll(Item.class);
        Collections.reverse(items);

        // The adapter wraps the same list object as items, so flags changed through items show
        // after notifyDataSetChanged without reloading from the database.
        adapter = new ArrayAdapter<Item>(this, R.layout.list_item, R.id.title, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Status checks isnew first: a story with isnew 1 reads NEW even if readed is
                // true. Otherwise readed picks Read or Unread.
                Item item = getItem(position);
                ((TextView) row.findViewById(R.id.title)).setText(item.getItemTitle());
                ((TextView) row.findViewById(R.id.preview)).setText(item.getItemPreview());
                ((TextView) row.findViewById(R.id.status)).setText(item.getIsnew() == 1 ? R.string.status_new
                        : item.isReaded() ? R.string.status_read : R.string.status_unread);
                return row;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(ListActivity.this, DetailActivity.class);
                // Only the position travels in the intent, so it stays valid only while items
                // keeps this order.
                detailIntent.putExtra("index", position);
                startActivity(detailIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the read and new flags that DetailActivity set while this screen was hidden.
        adapter.notifyDataSetChanged();
    }
}
