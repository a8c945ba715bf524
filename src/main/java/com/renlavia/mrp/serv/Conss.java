/*
 * Holds shared constants: intent action strings and extra keys, integer codes for theme choice,
 * message types and choices, and a nested group of string keys. UtilRegTab uses PLAY as the action
 * of the service intent, STATION_ID, URL_STATION, STATION_NAME, STATION_LABEL and NOT_SHOW_UP as
 * extra keys, and DARK_THEME and LIGHT_THEME as the values of its saved theme preference.
 */
package com.renlavia.mrp.serv;

public class Conss {

    /**
     * PLAY is set as the action of the service start intent built in UtilRegTab.startStreamS.
     */
    public static final String PLAY = "com.renlavia.mrp.streamservice.play";
    public static final String STOP = "com.renlavia.mrp.streamservice.stop";
    public static final String PAUSE = "com.renlavia.mrp.streamservice.ic_pause";

    public static final String STATION_ID = "com.renlavia.mrp.station.id";
    public static final String STATION_NAME = "com.renlavia.mrp.station.name";
    public static final String STATION_LABEL = "com.renlavia.mrp.station.label";
    public static final String URL_STATION = "com.renlavia.mrp.station.url";

    public static final String IS_EDIT_OWN = "com.renlavia.mrp.station.edit";

    public static final String CHANNEL_ID = "com.renlavia.mrp.streamservice.channel";
    public static final String REGION = "com.renlavia.mrp.station.region";
    public static final String NOT_SHOW_UP = "com.renlavia.mrp.station.showup";
    public static final String NOT_PLAYING = "com.renlavia.mrp.station.notplay";

    public static final String DARKORLIGHT = "darkorlight";
    /**
     * Stored as an int under UtilRegTab.THEME; changeThemeOnCreateIfLight falls back to DARK_THEME
     * when nothing is saved, and only LIGHT_THEME changes the style and the search icon.
     */
    public static final int DARK_THEME = 1;
    public static final int LIGHT_THEME = 2;
    public static final int SERVICE_ID = 11;

    /**
     * Message what codes; MSG_UNREGISTER_CLIENT is sent by UtilRegTab.doUnbindService, so sender
     * and receiver must agree on these numbers, and each value in this block must stay distinct to
     * be told apart.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_VALUE = 3;
    public static final int MSG_UNBIND = 4;
    public static final int MSG_IS_PLAYING = 5;
    public static final int MSG_STATION = 6;
    public static final int MSG_PAUSE = 7;
    public static final int MSG_PLAY = 8;
    public static final int MSG_ST_NAME = 9;
    public static final int MSG_ERROR_NET = 10;
    public static final int MSG_ERROR_MAL = 16;
    public static final int MSG_EXIT = 12;
    public static final int MSG_ERROR_STREAM = 13;
    public static final int MSG_EXO_PLAY = 14;
    /**
     * These share numbers with the MSG_* and theme codes, so compare them only within their own
     * group.
     */
    public static final int ACT_MAIN = 0;
    public static final int ACT_PLAY = 1;
    public static final int ACT_ADD = 2;

    public static final int CHOOSE_ST = 111;
    public static final int CHOOSE_REG = 112;
    public static final int CHOOSE_FAV_ST = 113;
    public static final int CHOOSE_DISTRICT_PH = 114;
    public static final int CHOOSE_DISTRICT_TAB = 115;
    public static final int CHOOSE_ST_LONG = 116;

    public static final class RealmUtil {
        public static final String SORT_ID = "sortId";
        public static final String DISTRICT = "district";
        public static final String IS_LAST_LIST = "isLastListened";
        public static final String IS_FAVOR = "isFavorite";
        public static final String URL= "url";
        public static final String IS_OWN= "isOwn";
        public static final String REGION= "region";
        public static final String ID= "id";
        public static final String NAME= "name";
        /**
         * ZERO is the text "0", not the number zero.
         */
        public static final String ZERO= "0";
        public static final String SORT_LAST_ID = "sortLastId";
    }
}
