/*
 * Drives the app's screens under Robolectric and compares what the user sees with what
 * StatLabRealm holds. Each test begins with Host.reset and ends with Host.end. Helpers turn user
 * actions into calls: start builds an activity and then calls Host.run before anything is read,
 * tab pages the main ViewPager, fromDrawer fires a drawer item and follows the intent it starts,
 * click presses a view inside a list row, and fill submits the add-own form. The asserts read row
 * texts through Host.rows, favourite flags from the store, snackbar and field error texts, and the
 * activities or services that were started.
 */
package com.renlavia.mrp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * All nine network station names, in the order the search screen lists them after any own
     * stations. The search tests compare rows 1 to 9 against this list, and the delete test
     * compares the whole list.
     */
    private static final List<String> SORTED = asList("Дорожное радио", "Маяк", "Москва FM", "Радио Подольск",
            "Радио Ржев", "Ретро FM", "Столица", "Тверская волна", "Тверь FM");
    /**
     * The Robolectric application, used here for the PowerManager shadow, the queue of started
     * services and the shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Marks this package as ignoring battery optimizations in the shadow PowerManager, so any
        // screen code that reads this flag sees it as set.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /**
     * A null intent is allowed, as main passes. The activity goes through setup and then Host.run,
     * so callers read the screen only after that call.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.run();
        return activity;
    }

    private static ActivityMain main() {
        return start(ActivityMain.class, null);
    }

    /**
     * Sets the page without animation and calls Host.run before reading the view. Positions used
     * here are 0 for favourites, 1 for network stations and 2 for regions, matching what StartTest
     * sees on each page.
     */
    private static View tab(ActivityMain main, int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(position, false);
        Host.run();
        return ((ViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(position).getView();
    }

    /**
     * The drawer only starts an intent, so the test checks its target and starts that activity
     * itself with the same intent so the extras carry over. nav_addstream must lead to
     * ActivityAddOwn and any other item passed here to ActivityFromNav, otherwise the assert
     * fails.
     */
    private static Activity fromDrawer(ActivityMain main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> type = item == R.id.nav_addstream ? ActivityAddOwn.class : ActivityFromNav.class;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Opens ActivityFromNav directly. The tests pass 1 for last listened, 2 for own stations and 3
     * for a screen whose theme is checked.
     */
    private static ActivityFromNav nav(int choice) {
        return start(ActivityFromNav.class, new Intent().putExtra(ActivityMain.CHOOSE_DRAWER, choice));
    }

    /**
     * The root used for screens whose list is not inside a named container.
     */
    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Presses the view with the given id inside the row-th list row under root, then calls
     * Host.run before the caller asserts.
     */
    private static void click(View root, int row, int id) {
        Host.row(root, row).findViewById(id).performClick();
        Host.run();
    }

    /**
     * Found by the design library's snackbar_text id, so it reads the snackbar currently shown on
     * the activity.
     */
    private static String snackbar(Activity activity) {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Reads the flag from the store by id, so the asserts check what was saved rather than the
     * state of a button.
     */
    private static boolean favourite(String id) {
        return StatLabRealm.get().getStation(id).isFavorite();
    }

    /**
     * Row 0 of the network tab is Маяк. Favouring it must store the flag, and the favourites tab
     * must then list only that station with its empty text hidden. Unfavouring it from the
     * favourites tab must empty that list and show the text again.
     */
    @Test
    public void favouriteFromTheNetworkTabIsStoredAndTheFavouritesTabFollows() {
        ActivityMain main = main();
        click(tab(main, 1), 0, R.id.favorButton);
        assertTrue(favourite(StartTest.MAYAK));
        View favourites = tab(main, 0);
        assertEquals(asList("Маяк"), Host.rows(favourites));
        assertEquals(View.GONE, favourites.findViewById(R.id.emptylist_tv).getVisibility());

        click(favourites, 0, R.id.favorButton);
        assertFalse(favourite(StartTest.MAYAK));
        assertEquals(Collections.<String>emptyList(), Host.rows(favourites));
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.emptylist_tv).getVisibility());
    }

    @Test
    public void favouriteFromADistrictSearchLastListenedAndThePlayerIsStored() {
        View districts = content(start(ActivityRegion.class, new Intent().putExtra(Conss.REGION, "Московская область")));
        // Opening district row 0 swaps the list to that district's stations before the favourite
        // button of row 0 is pressed.
        click(districts, 0, R.id.list_item);
        click(districts, 0, R.id.favorButton);
        assertTrue(favourite("5b0e2a64-1f3c-4d8e-9a51-6c2f7e8d9a05"));

        // No own stations exist here, so row 0 of search is the first name in SORTED.
        click(content(start(ActivitySearch.class, null)), 0, R.id.favorButton);
        assertTrue(favourite("5b0e2a64-1f3c-4d8e-9a51-6c2f7e8d9a02"));

        // nav(1) shows a row only once last listened holds an entry.
        StatLabRealm.get().addtoLastListened(StartTest.MAYAK);
        click(content(nav(1)), 0, R.id.favorButton);
        assertTrue(favourite(StartTest.MAYAK));

        // the player restarts the seed's stream: the test ends before the service gets it
        ActivityPlay player = Robolectric.buildActivity(ActivityPlay.class,
                new Intent().putExtra(Conss.STATION_ID, StartTest.MAYAK)).setup().get();
        // Маяк was favoured a step earlier, so this press clears the flag, and the icon must
        // switch to favorite_border.
        ImageView button = player.findViewById(R.id.favButton);
        button.performClick();
        assertFalse(favourite(StartTest.MAYAK));
        assertEquals(R.drawable.favorite_border, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /**
     * On a phone layout a single container holds both lists. Choosing a district replaces the
     * district rows with that district's stations, and back restores the district rows in the same
     * container view.
     */
    @Test
    public void aRegionListsItsDistrictsAndADistrictItsStationsWithBackOnAPhone() {
        ActivityMain main = main();
        click(tab(main, 2), 0, R.id.list_item);
        // The region row only starts an intent, so the test starts ActivityRegion from it.
        ActivityRegion region = start(ActivityRegion.class, shadowOf(main).getNextStartedActivity());
        View container = region.findViewById(R.id.container);
        assertEquals(asList("Москва", "Подольск"), Host.rows(container));
        click(container, 0, R.id.list_item);
        assertEquals(asList("Москва FM", "Столица"), Host.rows(container));
        region.onBackPressed();
        Host.run();
        assertEquals(asList("Москва", "Подольск"), Host.rows(container));
    }

    /**
     * With a large-screen qualifier there is no single container. Districts and stations get their
     * own containers, and only the chosen district row gets the selectreg ColorDrawable
     * background.
     */
    @Test
    @Config(qualifiers = "sw600dp-w900dp-h600dp")
    public void onATabletBothListsShowAndTheChosenDistrictIsHighlighted() {
        ActivityRegion region = start(ActivityRegion.class, new Intent().putExtra(Conss.REGION, "Московская область"));
        assertNull(region.findViewById(R.id.container));
        View districts = region.findViewById(R.id.district_container);
        // Row 1 is chosen first and then row 0, which shows that the station list follows the
        // latest choice and the highlight leaves row 1.
        click(districts, 1, R.id.list_item);
        assertEquals(asList("Радио Подольск"), Host.rows(region.findViewById(R.id.stat_container)));
        click(districts, 0, R.id.list_item);
        assertEquals(asList("Москва FM", "Столица"), Host.rows(region.findViewById(R.id.stat_container)));
        int selected = ContextCompat.getColor(region, R.color.selectreg);
        assertEquals(selected, ((ColorDrawable) Host.row(districts, 0).findViewById(R.id.list_item).getBackground()).getColor());
        assertFalse(Host.row(districts, 1).findViewById(R.id.list_item).getBackground() instanceof ColorDrawable);
    }

    /**
     * Own stations come before the sorted network names. The up arrow shows unless NOT_SHOW_UP is
     * true. Typing a query filters the rows, and tapping a row starts the playback service with
     * that station's name.
     */
    @Test
    public void searchListsOwnFirstFiltersAsYouTypeAndPlays() throws Exception {
        StoreTest.own("Я своя");
        final ActivitySearch search = start(ActivitySearch.class, null);
        assertEquals("Я своя", Host.rows(content(search)).get(0));
        // subList(1, 10) takes the nine rows that follow the one own station.
        assertEquals(SORTED, Host.rows(content(search)).subList(1, 10));
        assertTrue((search.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ActivitySearch noUp = start(ActivitySearch.class, new Intent().putExtra(Conss.NOT_SHOW_UP, true));
        assertEquals(0, noUp.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_view).getActionView()).setQuery("fm", false);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.rows(content(search)).equals(asList("Москва FM", "Ретро FM", "Тверь FM"));
            }
        });
        // Row 2 of the filtered list is Тверь FM, the name expected in the service intent.
        Host.row(content(search), 2).findViewById(R.id.list_item).performClick();
        // the test ends before the service gets this seed's stream
        assertEquals("Тверь FM", shadowOf(app).peekNextStartedService().getStringExtra(Conss.STATION_NAME));
    }

    /**
     * Sets both fields directly and presses OK, then calls Host.run. Callers pass the stream
     * without a scheme.
     */
    private static void fill(Activity add, String name, String stream) {
        ((TextView) add.findViewById(R.id.fAddOwnNameET)).setText(name);
        ((TextView) add.findViewById(R.id.fAddOwnStreamET)).setText(stream);
        add.findViewById(R.id.fAddOwnOkBt).performClick();
        Host.run();
    }

    /**
     * String.valueOf turns a missing error into the text "null", so the equals assert still runs
     * and fails with a readable message.
     */
    private static String error(Activity add, int id) {
        return String.valueOf(((TextInputLayout) add.findViewById(id)).getError());
    }

    /**
     * Each fault is tried in turn on the same form: blank name, blank stream, an address the form
     * rejects, a name already stored and a stream already stored. None of them may start a
     * service.
     */
    @Test
    public void addOwnChecksTheFormAndStartsNothingOnAFault() {
        ActivityAddOwn add = start(ActivityAddOwn.class, null);
        fill(add, "  ", "localhost:1/a");
        assertEquals(add.getString(R.string.error_name_empty), error(add, R.id.fAddOwnNameTI));
        fill(add, "Новая", " ");
        assertEquals(add.getString(R.string.error_stream_empty), error(add, R.id.fAddOwnStreamTI));
        fill(add, "Новая", "%%%");
        assertEquals(add.getString(R.string.check_adress), error(add, R.id.fAddOwnStreamTI));
        // Маяк is a stored name, so the clash is reported by snackbar rather than by a field
        // error.
        fill(add, "Маяк", "localhost:1/a");
        assertEquals(add.getString(R.string.name_is_in_list), snackbar(add));
        // This stream is already stored, so the clash is reported by snackbar too.
        fill(add, "Новая", "ic2.101.ru:8000/v1_1");
        assertEquals(add.getString(R.string.stream_is_in_list), snackbar(add));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    /**
     * The address points at a local stream server from Host.icyServer. The test waits for the form
     * to finish, then expects exactly one own station, named Новая, and a started activity that
     * carries its id.
     */
    @Test
    public void aGoodOwnStationIsStoredWhenItsStreamIsReadyAndOpensThePlayer() throws Exception {
        MockWebServer server = Host.icyServer("Title", false);
        final ActivityAddOwn add = (ActivityAddOwn) fromDrawer(main(), R.id.nav_addstream);
        fill(add, "Новая", server.getHostName() + ":" + server.getPort() + "/live");
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // get(0) is that station because the store held no own stations before.
        Station stored = StatLabRealm.get().getOwn().get(0);
        assertEquals("Новая", stored.getName());
        assertEquals(stored.getId().toString(), shadowOf(add).getNextStartedActivity().getStringExtra(Conss.STATION_ID));
    }

    /**
     * A server answering with text/html is given as the stream. The test waits for an unbound
     * service connection, which it takes as the end of the check, then expects nothing stored and
     * the form still open.
     */
    @Test
    public void aWebPageGivenAsAStreamIsNotStoredAndTheFormStaysOpen() throws Exception {
        MockWebServer page = Host.serve(new Buffer().writeUtf8("<html><body>Радио</body></html>"),
                "Content-Type: text/html");
        ActivityAddOwn add = start(ActivityAddOwn.class, null);
        fill(add, "Новая", page.getHostName() + ":" + page.getPort() + "/");
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty();
            }
        });
        assertTrue(StatLabRealm.get().getOwn().isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editOpensTheFilledFormAndStoresUnderTheSameId() throws Exception {
        MockWebServer server = Host.icyServer("Title", false);
        String address = server.getHostName() + ":" + server.getPort() + "/live";
        Station own = StoreTest.own("Своя", "http://" + address);
        ActivityFromNav list = nav(2);
        Host.row(content(list), 0).findViewById(R.id.list_item).performLongClick();
        Host.choose(0);
        final ActivityAddOwn edit = start(ActivityAddOwn.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Своя", ((TextView) edit.findViewById(R.id.fAddOwnNameET)).getText().toString());
        assertEquals(address, ((TextView) edit.findViewById(R.id.fAddOwnStreamET)).getText().toString());
        fill(edit, "Изменённая", address);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("Изменённая", StatLabRealm.get().getStation(own.getId().toString()).getName());
        assertEquals(1, StatLabRealm.get().getOwn().size());
    }

    /**
     * Row 0 must be the station to delete. Host.choose(1) picks delete, the row must disappear,
     * and pressing the snackbar action must bring the list back to before.
     */
    private static void deleteAndUndo(Activity activity, View list, List<String> before, List<String> after) {
        assertEquals(before, Host.rows(list));
        Host.row(list, 0).findViewById(R.id.list_item).performLongClick();
        Host.choose(1);
        assertEquals(after, Host.rows(list));
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Host.run();
        assertEquals(before, Host.rows(list));
    }

    @Test
    public void deletingAnOwnFavouriteCanBeUndoneInTheFavouritesTab() {
        Station own = StoreTest.own("Своя");
        // The flag is written with updateFavorite before the screen opens, so the favourites tab
        // reads it from the store.
        own.setFavorite(true);
        StatLabRealm.get().updateFavorite(own);
        ActivityMain main = main();
        View favourites = tab(main, 0);
        deleteAndUndo(main, favourites, asList("Своя"), Collections.<String>emptyList());
        // Undo must also hide the empty text again and keep the favourite flag.
        assertEquals(View.GONE, favourites.findViewById(R.id.emptylist_tv).getVisibility());
        assertTrue(favourite(own.getId().toString()));
    }

    /**
     * The same delete and undo runs on three screens in turn. The own station is listened to last
     * so it leads last listened, and own stations lead search.
     */
    @Test
    public void deleteWithUndoInSearchLastListenedAndTheOwnList() {
        Station own = StoreTest.own("Своя");
        StatLabRealm.get().addtoLastListened(StartTest.MAYAK);
        StatLabRealm.get().addtoLastListened(own.getId().toString());
        ActivitySearch search = start(ActivitySearch.class, null);
        // Search shows the own station in front of the nine sorted names.
        List<String> withOwn = new ArrayList<>(SORTED);
        withOwn.add(0, "Своя");
        deleteAndUndo(search, content(search), withOwn, SORTED);
        ActivityFromNav last = nav(1);
        deleteAndUndo(last, content(last), asList("Своя", "Маяк"), asList("Маяк"));
        ActivityFromNav ownList = nav(2);
        deleteAndUndo(ownList, content(ownList), asList("Своя"), Collections.<String>emptyList());
    }

    /**
     * Each station's url is pointed at a local stream server before ActivityPlay opens for it. The
     * drawer's last-listened list must then show the second station first.
     */
    @Test
    public void leavingThePlayerRecordsTheStationNewestFirst() throws Exception {
        String stream = Host.icyServer("Title", false).url("/").toString();
        for (String id : asList(StartTest.MAYAK, "5b0e2a64-1f3c-4d8e-9a51-6c2f7e8d9a03")) {
            // the player restarts the station's stream: a local one
            Station station = StatLabRealm.get().getStation(id);
            station.setUrl(stream);
            StatLabRealm.get().editOwn(station);
            // The activity is set up and then only paused. This is the leaving step that the test
            // name says records the station.
            Robolectric.buildActivity(ActivityPlay.class, new Intent().putExtra(Conss.STATION_ID, id)).setup().pause();
        }
        assertEquals(asList("Ретро FM", "Маяк"), Host.rows(content(fromDrawer(main(), R.id.nav_last))));
    }

    @Test
    public void theDrawerOpensTheOwnStationsList() {
        StoreTest.own("Своя");
        assertEquals(asList("Своя"), Host.rows(content(fromDrawer(main(), R.id.nav_added_list))));
    }

    /**
     * The about screen must hold one fragment even after recreate, so the fragment is not added a
     * second time when the activity is restored.
     */
    @Test
    public void theDrawerOpensAboutOnceAlsoAfterTheScreenTurns() {
        AppCompatActivity about = (AppCompatActivity) fromDrawer(main(), R.id.nav_about);
        FragmentAbout fragment = (FragmentAbout) about.getSupportFragmentManager().getFragments().get(0);
        assertEquals(about.getString(R.string.about),
                ((TextView) ((ViewGroup) fragment.getView()).getChildAt(0)).getText().toString());
        // recreate on a controller built from the about intent stands in for turning the screen.
        ActivityController<ActivityFromNav> turned = Robolectric.buildActivity(ActivityFromNav.class, about.getIntent()).setup().recreate();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * resolveRefs is true, so a colour given by reference is followed, and value.data holds the
     * colour itself.
     */
    private static int primary(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Switching the theme from the drawer finishes and restarts ActivityMain and stores
     * LIGHT_THEME under "theme" in the "setts" preferences. Later screens must resolve
     * colorPrimary to primary_light, and the toolbar search icon must use the black drawable.
     */
    @Test
    public void theThemeSwitchesIsStoredAndEveryScreenUsesIt() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        int dark = primary(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_theme, 0);
        assertTrue(main.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The old activity is torn down before new ones start, as a restart would do.
        controller.pause().stop().destroy();
        assertEquals(Conss.LIGHT_THEME, app.getSharedPreferences("setts", 0).getInt("theme", 0));

        ActivityMain light = main();
        int lightPrimary = ContextCompat.getColor(light, R.color.primary_light);
        assertEquals(lightPrimary, primary(light));
        assertEquals(lightPrimary, primary(nav(3)));
        Toolbar toolbar = light.findViewById(R.id.toolbar_main);
        assertEquals(R.drawable.ic_search_black,
                shadowOf(toolbar.getMenu().findItem(R.id.action_search).getIcon()).getCreatedFromResId());
        // The starting colour must differ from the light one, or the checks above would pass
        // without any switch.
        assertTrue(dark != lightPrimary);
    }
}
