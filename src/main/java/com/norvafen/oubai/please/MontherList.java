/*
 * Shows the MontherList string array in a plain ListView and turns a tap into the activity's
 * result. Subclasses change what a tap does by overriding onLinePicked, which receives the row
 * position counted from zero. That position is also the index into the same array, so row 0 is the
 * array's first line.
 */
package com.norvafen.oubai.please;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists Monther's lines. Tapping line N returns the int extra "index" = N to GameActivity. Back
 * leaves with RESULT_CANCELED.
 */
public class MontherList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.MontherList)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onLinePicked(position);

            }
        });
        setContentView(list);
    }

    /**
     * Protected so that ShareActivity can replace the result with its own action. Calling finish()
     * right after setResult hands the caller RESULT_OK with the picked index.
     */
    protected void onLinePicked(int index) {
        setResult(RESULT_OK, new Intent().putExtra("index", index));
        finish();
    }

}
