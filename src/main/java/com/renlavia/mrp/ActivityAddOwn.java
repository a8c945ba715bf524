/*
 * Hosts FragmentAddOwn, the form for adding or editing an own station, and checks the entered
 * stream through a bound service before saving it. bindsService marks a user request and binds; on
 * connection the screen registers as a client with replyTo set to mMessenger, so replies reach
 * IncomingHandler. Error codes lead to handleError, which unbinds; MSG_EXO_PLAY, when a request is
 * pending, saves the station, opens ActivityPlay, unbinds and closes this screen. mIsBound is
 * handed to every UtilRegTab bind or unbind call and replaced by its return value.
 */
package com.renlavia.mrp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renlavia.mrp.interfaces.BindHelper;
import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;

import java.lang.ref.WeakReference;

public class ActivityAddOwn extends AppCompatActivity implements BindHelper {

    private FragmentAddOwn fragmentAddOwn;
    private static final String FR_ADD_ON = "fragaddon";
    private int theme;

    private Snackbar mSnackbar;

    /**
     * Set only by bindsService and cleared on error or success, so a play reply acts only while a
     * user request is pending.
     */
    private boolean isClicked;

    private boolean mIsBound;
    private Messenger mService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned theme is kept for tinting the search icon when the menu is built.
        theme = UtilRegTab.changeThemeOnCreateIfLight(this);

        setContentView(R.layout.activities_container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (savedInstanceState == null) {
            /*Получаем фрагмент добавления своей станции*/
            fragmentAddOwn = new FragmentAddOwn();
            transaction.add(R.id.container, fragmentAddOwn, FR_ADD_ON);
            transaction.commit();
        } else {
            // After recreation the fragment manager restores the form itself, so it is looked up
            // by tag instead of adding a second copy.
            fragmentAddOwn = (FragmentAddOwn) getSupportFragmentManager().
                    findFragmentByTag(FR_ADD_ON);
        }

        // Built once with a default text; showStreamNameEquals swaps the text before each show.
        mSnackbar = Snackbar.make(findViewById(R.id.coord_ll),
                R.string.check_adress, Snackbar.LENGTH_SHORT);
        View snackbarView = mSnackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.selectreg));
    }

    /*ф-я бинда сервиса*/
    @Override
    public void bindsService() {
        isClicked = true;
        mIsBound = UtilRegTab.doBindService(this, mIsBound, mConnection);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // Registers as the add screen's client; replyTo routes the service's answers to
                // mMessenger.
                Message msg = Message.obtain(null, Conss.MSG_REGISTER_CLIENT, Conss.ACT_ADD, -1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so later unbind calls receive null rather than the lost service's Messenger.
            mService = null;
        }
    };

    /*Создаем Handler объект для вывода Messenger'а*/
    private static class IncomingHandler extends Handler {
        /**
         * A weak reference keeps the handler, reachable through mMessenger, from holding a
         * destroyed activity; replies arriving after it is gone are ignored below.
         */
        private final WeakReference<ActivityAddOwn> mReference;

        IncomingHandler(ActivityAddOwn activityAddOwn) {
            mReference = new WeakReference<>(activityAddOwn);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityAddOwn activityAddOwn = mReference.get();
            if (activityAddOwn != null) {
                switch (msg.what) {
                    /*Ошибочные ответы сервиса*/
                    case Conss.MSG_ERROR_NET:
                    case Conss.MSG_ERROR_STREAM:
                    case Conss.MSG_ERROR_MAL:
                        activityAddOwn.handleError();
                        break;
                    /*Успешный ответ сервиса*/
                    case Conss.MSG_EXO_PLAY:
                        if (activityAddOwn.isClicked) {
                            activityAddOwn.startPlayActivity();
                            // The service is released before finish, and the flag reset, so a
                            // repeated play reply cannot start a second play screen.
                            activityAddOwn.mIsBound = UtilRegTab.doUnbindService
                                    (activityAddOwn, activityAddOwn.mIsBound, activityAddOwn.mConnection, activityAddOwn.mService,
                                            activityAddOwn.mMessenger, Conss.ACT_ADD);
                            activityAddOwn.isClicked = false;
                            activityAddOwn.finish();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    private void handleError() {
        isClicked = false;
        mIsBound = UtilRegTab.doUnbindService
                (this, mIsBound, mConnection, mService,
                        mMessenger, Conss.ACT_ADD);
    }

    /*Целевое сообщение для IncomingHandler*/
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    /*ф-я для показа сообщения в Snackbar*/
    @Override
    public void showStreamNameEquals(int res) {
        mSnackbar.setText(res);
        mSnackbar.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds on destruction as well, covering a bind still open when no reply arrived.
        mIsBound = UtilRegTab.doUnbindService(this, mIsBound, mConnection, mService, mMessenger,
                Conss.ACT_ADD);
    }

    /*ф-я для старта активности проигрывания при удачном добавлении станции*/
    private void startPlayActivity() {
        //Получаем станцию от фрагмента
        Station station = fragmentAddOwn.getStation();
        //Заносим в БД, если это не станция для редактирования
        if (!fragmentAddOwn.isEdit()) {
            // isEdit picks the write: a new station is added, an edited one is updated in place
            // via editOwn.
            StatLabRealm.get().addStation(station);
        } else {
            StatLabRealm.get().editOwn(station);
        }
        Intent intent = new Intent(this, ActivityPlay.class);
        // The play screen receives the station's id as a string under STATION_ID.
        intent.putExtra(Conss.STATION_ID, station.getId().toString());
        startActivity(intent);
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
                // Opening search also closes this form.
                UtilRegTab.startSearchActivity(this);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
