/*
 * Shows every station in sorted order in a RecyclerView and filters it live as the search text
 * changes. Taps from the adapter go through mTLongListener, which is this activity only between
 * onResume and onPause. A long press on an own station opens a menu to delete or edit it. A delete
 * records the station and its row position so the Snackbar action can restore it and insert it
 * back at that position.
 */
package com.renlavia.mrp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.renlavia.mrp.interfaces.TextImageLongListener;
import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends AppCompatActivity implements TextImageLongListener {

    private RecyclerViewAdapter adapter;
    private int theme;
    /**
     * Current sorted list from StatLabRealm; it is replaced after each delete or restore and
     * pushed into the adapter with setItems.
     */
    private List<Station> stations;
    /**
     * Holds at most the one station deleted last, because each delete clears it before adding; the
     * undo action reads its last element.
     */
    private List<Station> stationsForDel;
    private RecyclerView recyclerView;
    /**
     * Null while paused, so adapter callbacks reach the activity only while it is resumed.
     */
    private TextImageLongListener mTLongListener;
    /**
     * Adapter position of the last removed row, used to place and scroll to the row again on undo.
     */
    private int mPositionOfDeleted;
    private Snackbar mSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = UtilRegTab.changeThemeOnCreateIfLight(this);
        setContentView(R.layout.search_activity);
        // The up arrow is shown unless the caller sets NOT_SHOW_UP to true; the default false
        // keeps it.
        boolean notShowUp = getIntent().getBooleanExtra(Conss.NOT_SHOW_UP, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (!notShowUp) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        stationsForDel = new ArrayList<>();
        stations = StatLabRealm.get().getAllStationsSorted();

        // One Snackbar is built here and shown again for each delete. Its action restores the last
        // deleted station through addFromDel, reloads the sorted list and inserts the row at the
        // stored position. When nothing has been deleted, the action does nothing.
        mSnackbar = Snackbar
                .make(findViewById(R.id.coord_ll_search),
                        R.string.deleted, Snackbar.LENGTH_LONG)
                .setAction("Отмена", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!stationsForDel.isEmpty()) {
                            Station station = stationsForDel.get(stationsForDel.size() - 1);
                            StatLabRealm.get().addFromDel(station);
                            stations = StatLabRealm.get().getAllStationsSorted();
                            notifyAdapterItemInserted(stations);
                        }
                    }
                });

        newAdapter();

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search_view);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The search field opens expanded, ready for typing.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change in the query text filters the adapter; returning false keeps the
                // default SearchView handling.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStationSelected(Station station) {
        // The result of starting playback is ignored here, so the search screen stays open.
        UtilRegTab.startStreamSAndPlayAct(this, station);
    }

    @Override
    public void onIsFavorite(Station station, int pos) {
        boolean isFavorite = station.isFavorite();
        station.setFavorite(!isFavorite);
        StatLabRealm.get().updateFavorite(station);
        adapter.notifyItemChanged(pos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTLongListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTLongListener = null;
    }

    private void onLongClickOnOwn(final Station station, View anchor, final int pos) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.popup_own_menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.delete:
                        // The station is deleted by its id string, kept for undo, and the list is
                        // reloaded before the row is removed.
                        StatLabRealm.get().deleteOwn(station.getId().toString());
                        stationsForDel.clear();
                        stationsForDel.add(station);
                        stations = StatLabRealm.get().getAllStationsSorted();
                        notifyAdapterItemRemoved(stations, pos);
                        mSnackbar.show();
                        break;

                    case R.id.edit:
                        Intent intent = new Intent(ActivitySearch.this, ActivityAddOwn.class);
                        // FragmentAddOwn reads these same two extras from its activity's intent to
                        // prefill the form and switch to edit mode.
                        intent.putExtra(Conss.STATION_ID, station.getId().toString());
                        intent.putExtra(Conss.IS_EDIT_OWN, true);
                        startActivity(intent);
                        break;

                    default:
                }
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    public void onLongClick(Station station, View anchor, int pos) {
        // Only own stations have a long-press menu; long presses on other stations are ignored.
        if (station.isOwn()) {
            onLongClickOnOwn(station, anchor, pos);
        }
    }

    /**
     * The adapter uses the CHOOSE_ST_LONG row kind. Each callback forwards to mTLongListener
     * instead of calling the activity directly.
     */
    private void newAdapter() {
        adapter = new RecyclerViewAdapter(theme, stations,
                Conss.CHOOSE_ST_LONG, new RecyclerViewAdapter.RecyclerLongClickListener() {
            @Override
            public void onLongClick(Station station, View anchor, int pos) {
                mTLongListener.onLongClick(station, anchor, pos);
            }

            @Override
            public void onClickOnText(Station station) {
                mTLongListener.onStationSelected(station);
            }

            @Override
            public void onClickOnImage(Station station, int pos) {
                mTLongListener.onIsFavorite(station, pos);
            }
        });
    }

    /**
     * The new list is set before the removal is reported, so the adapter's count already matches;
     * the position is stored for undo.
     */
    private void notifyAdapterItemRemoved(List<Station> list, int pos) {
        adapter.setItems(list);
        adapter.notifyItemRemoved(pos);
        mPositionOfDeleted = pos;
    }

    /**
     * The insertion is reported at the position stored at removal, and the list scrolls there so
     * the restored row is visible.
     */
    private void notifyAdapterItemInserted(List<Station> list) {
        adapter.setItems(list);
        adapter.notifyItemInserted(mPositionOfDeleted);
        recyclerView.scrollToPosition(mPositionOfDeleted);
    }

}
