/*
 * Shows a list with one row per station title plus a final Google Play row, built in code without
 * a layout file. Tapping a row maps its position straight to an index in STATION_CLASSES, so the
 * two station arrays must stay in the same order and length. Any row past the stations hands off
 * to the Googleplay helper instead of starting a screen.
 */
package com.Renrolix.radio.habibullahapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: the screen every station names as its parent (R.array.activity_000_classes). It lists the 17
 * stations and the Google Play entry, the last row.
 */
public class Activity_000 extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Row order comes from this array: position i opens STATION_CLASSES[i], so a station added
     * here needs its title at the same index in STATION_TITLES.
     */
    static final Class<?>[] STATION_CLASSES = {
            Shoutcastradio_1589781296_76c622f424.class,
            Shoutcastradio_1589781296_b344dcec5d.class,
            Shoutcastradio_1589781296_c8e5bbad39.class,
            Shoutcastradio_1589781297_4a63c2019b.class,
            Shoutcastradio_1589781297_7246c852d2.class,
            Shoutcastradio_1589781298_a5677203ee.class,
            Shoutcastradio_1589781299_52a74ac7ba.class,
            Shoutcastradio_1589781301_08f8902e78.class,
            Shoutcastradio_1589788588_7966b776b3.class,
            Shoutcastradio_1589791036_75c0d7f04a.class,
            Shoutcastradio_1589793300_abbd6c057c.class,
            Shoutcastradio_1589793732_a849a93436.class,
            Shoutcastradio_1589794070_22ddea15ce.class,
            Shoutcastradio_1589794520_f9282134ed.class,
            Shoutcastradio_1589795025_9c44b10638.class,
            Shoutcastradio_1589795342_21ab0d7358.class,
            Shoutcastradio_1589795534_96a549a86f.class
    };
    /**
     * String resources for the row labels, read in onCreate in this same order.
     */
    static final int[] STATION_TITLES = {
            R.string.Shoutcastradio_1589781296_76c622f424_activity_title,
            R.string.Shoutcastradio_1589781296_b344dcec5d_activity_title,
            R.string.Shoutcastradio_1589781296_c8e5bbad39_activity_title,
            R.string.Shoutcastradio_1589781297_4a63c2019b_activity_title,
            R.string.Shoutcastradio_1589781297_7246c852d2_activity_title,
            R.string.Shoutcastradio_1589781298_a5677203ee_activity_title,
            R.string.Shoutcastradio_1589781299_52a74ac7ba_activity_title,
            R.string.Shoutcastradio_1589781301_08f8902e78_activity_title,
            R.string.Shoutcastradio_1589788588_7966b776b3_activity_title,
            R.string.Shoutcastradio_1589791036_75c0d7f04a_activity_title,
            R.string.Shoutcastradio_1589793300_abbd6c057c_activity_title,
            R.string.Shoutcastradio_1589793732_a849a93436_activity_title,
            R.string.Shoutcastradio_1589794070_22ddea15ce_activity_title,
            R.string.Shoutcastradio_1589794520_f9282134ed_activity_title,
            R.string.Shoutcastradio_1589795025_9c44b10638_activity_title,
            R.string.Shoutcastradio_1589795342_21ab0d7358_activity_title,
            R.string.Shoutcastradio_1589795534_96a549a86f_activity_title
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One slot more than there are titles, for the Google Play row; with the 17 titles shown,
        // rows 0 to 16 are stations and row 17 is the store entry.
        String[] rows = new String[STATION_TITLES.length + 1];
        for (int i = 0; i < STATION_TITLES.length; i++) {
            rows[i] = getString(STATION_TITLES[i]);
        }
        // The store row is filled last so it sits after every station row, where onItemClick
        // expects it.
        rows[STATION_TITLES.length] = getString(R.string.Googleplay_1589781295_b556427b94_title);
        ListView list = new ListView(this);
        // The platform's single-text row layout shows each string as it is.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the class count open a station; only the extra last row reaches the else
        // branch.
        if (position < STATION_CLASSES.length) {
            startActivity(new Intent(this, STATION_CLASSES[position]));
        } else {
            // A new helper is made for each tap and given this screen to start from.
            new Googleplay_1589781295_b556427b94().runIntent(this);
        }
    }
}
