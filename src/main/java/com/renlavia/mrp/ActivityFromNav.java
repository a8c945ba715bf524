/*
 * Serves three drawer destinations in one container, chosen by the CHOOSE_DRAWER extra: 1 shows
 * recently listened stations, 2 shows the user's own stations, 3 shows the about page. For the two
 * lists it receives the fragment callbacks: a tap starts playback, the star toggles a favorite,
 * and a long press on an own station offers edit or delete. A delete removes the station from the
 * database, reloads the list and shows a snackbar whose action puts the station back.
 * isLastListened decides which database query reloads the list in both the delete and the undo
 * path.
 */
package com.renlavia.mrp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renlavia.mrp.interfaces.TextImageLongListener;
import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;

import java.util.ArrayList;
import java.util.List;

public class ActivityFromNav extends AppCompatActivity implements TextImageLongListener {

    private FragmentWithOwn fragmentOn;
    /**
     * Read from the intent with a default of 0; 0 or any value other than 1 to 3 matches no case,
     * so nothing is added and fragmentOn and stationsForDel stay null.
     */
    private int choose;
    private static final String FR_LL = "fragll";
    private static final String FR_OL = "fragol";
    private int theme;

    /**
     * Created only for choices 1 and 2; a delete clears it before adding, so it holds at most the
     * latest deleted station.
     */
    private List<Station> stationsForDel;
    private Snackbar mSnackbar;

    private boolean isLastListened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = UtilRegTab.changeThemeOnCreateIfLight(this);

        setContentView(R.layout.activities_container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        choose = getIntent().getIntExtra(ActivityMain.CHOOSE_DRAWER, 0);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The undo action restores the station, re-queries the current list and passes the whole
        // list to the fragment.
        mSnackbar = Snackbar.make(findViewById(R.id.coord_ll),
                R.string.deleted, Snackbar.LENGTH_LONG)
                .setAction("Отмена", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Восстанавливаем последнюю удаленную станцию
                        if (!stationsForDel.isEmpty()) {
                            // Takes the last element, which with at most one entry is the station
                            // just deleted.
                            Station station = stationsForDel.get(stationsForDel.size() - 1);
                            StatLabRealm.get().addFromDel(station);
                            List<Station> stations;
                            if (isLastListened) {
                                stations = StatLabRealm.get().getLastListenedStation();
                            } else {
                                stations = StatLabRealm.get().getOwn();
                            }

                            fragmentOn.notifyAdapterItemInserted(stations);
                            // A list that had become empty shows an empty-state text; it is hidden
                            // again once a station returns.
                            if (fragmentOn.isVisibleEmpty()) {
                                fragmentOn.setVisibleEmptyTv(View.GONE);
                            }
                        }
                    }
                });

        switch (choose) {
            case 1:
                if (savedInstanceState == null) {
                    /*Получаем фрагмент недавно прослушенных станций*/
                    fragmentOn = FragmentLastListened.newInstance(theme);
                    transaction.add(R.id.container, fragmentOn, FR_LL);
                    transaction.commit();
                } else {
                    // On recreation the list fragment is found by its tag, so the same tag must be
                    // used when adding it.
                    fragmentOn = (FragmentWithOwn) getSupportFragmentManager().
                            findFragmentByTag(FR_LL);
                }
                stationsForDel = new ArrayList<>();
                isLastListened = true;
                break;
            case 2:
                if (savedInstanceState == null) {
                    /*Получаем фрагмент добавленных своих станций*/
                    fragmentOn = FragmentAddedOwnList.newInstance(theme);
                    transaction.add(R.id.container, fragmentOn, FR_OL);
                    transaction.commit();
                } else {
                    fragmentOn = (FragmentWithOwn) getSupportFragmentManager().
                            findFragmentByTag(FR_OL);
                }
                stationsForDel = new ArrayList<>();
                isLastListened = false;
                break;
            // The about page is added without a tag and fragmentOn is not set, so the list
            // callbacks are not expected in this mode.
            case 3:
                if (savedInstanceState == null) {
                    /*Получаем фрагмент с информацией о приложении*/
                    FragmentAbout f = new FragmentAbout();
                    transaction.add(R.id.container, f);
                    transaction.commit();
                }
                break;
        }
    }

    /*Получаем callback для нажатий на станцию*/
    @Override
    public void onStationSelected(Station station) {
        /*Стартуем поток и активити проигрывания,
        если удачно, закрываем текущую*/
        if (UtilRegTab.startStreamSAndPlayAct(this, station))
            finish();
    }

    @Override
    public void onIsFavorite(Station station, int pos) {
        //Переключаем избранное и сохраняем в БД
        boolean isFav = station.isFavorite();
        // The flag is flipped on the object, saved through updateFavorite, and then only row pos
        // is redrawn.
        station.setFavorite(!isFav);
        StatLabRealm.get().updateFavorite(station);
        fragmentOn.notifyAdapterItemChanged(pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        UtilRegTab.setBlackSearchIc(theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                UtilRegTab.startSearchActivity(this);
                // Only the about page closes when search opens; the list screens stay behind it.
                if (choose == 3) {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*При долгом клике на свою станцию показываем меню: удаление из БД с сохранением
     в список для удаленных, чтобы восстановить по кнопке Отмена в Snackbar, или редактирование*/
    @Override
    public void onLongClick(final Station station, View view, final int pos) {
        /*Меню только для своих станций*/
        if (station.isOwn()) {
            // Anchored to the long-pressed row view.
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_own_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit:
                            // Reopens the add screen in edit mode, passing the station id as a
                            // string and IS_EDIT_OWN true.
                            Intent intent = new Intent(ActivityFromNav.this, ActivityAddOwn.class);
                            intent.putExtra(Conss.STATION_ID, station.getId().toString());
                            intent.putExtra(Conss.IS_EDIT_OWN, true);
                            startActivity(intent);
                            break;
                        case R.id.delete:
                            /*Удаляем из БД и перезаписываем, чтобы вывести в списко*/
                            StatLabRealm.get().deleteOwn(station.getId().toString());
                            // Clearing first means undo only ever restores the most recent
                            // deletion.
                            stationsForDel.clear();
                            stationsForDel.add(station);
                            List<Station> stations;
                            if (isLastListened) {
                                stations = StatLabRealm.get().getLastListenedStation();
                            } else {
                                stations = StatLabRealm.get().getOwn();
                            }
                            // The fragment receives the fresh list plus the removed position, so
                            // it can animate the row out.
                            fragmentOn.notifyAdapterItemRemoved(stations, pos);
                            if (stations.size() < 1) {
                                fragmentOn.setVisibleEmptyTv(View.VISIBLE);
                            }

                            // Shown after the list update, so undo acts on a list already without
                            // the station.
                            mSnackbar.show();
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    }
}
