/*
 * Holds the string keys and actions shared by the player service, its notification buttons and the
 * screens that talk to it through intents and local broadcasts, plus integer error codes and
 * player type ids.
 */
package com.bridania.master.radio;

public class FestAudioConstants {
    /**
     * Integer error codes in the 400 to 405 range. Each is distinct, so a receiver can switch on
     * them.
     */
    public static final int ERROR_GENERIC = 403;
    public static final int ERROR_CANCELLED = 405;
    public static final int ERROR_LOGIN = 404;
    public static final int ERROR_NO_CONNECTIVITY = 400;
    public static final int ERROR_NO_TRACKS = 401;
    public static final int ERROR_NO_PREVIEW_TRACKS = 402;

    /**
     * Most of these strings serve either as Intent actions handled in onStartCommand and broadcast
     * by the service, or as Bundle extra keys.
     */
    public static final String RESET_PLAYER = "reset_player";
    public static final String RESET_COMPLETE = "reset_complete";
    public static final String UPDATE_CURRENT_POSITION = "update_current_position";
    public static final String PERMISSION_ERROR = "permission_error";
    public static final String PLAY_TRACK = "play_track";
    /**
     * Used both as the extra key on inbound USER_CHANGE_POSITION intents and on outbound
     * UPDATE_CURRENT_POSITION broadcasts.
     */
    public static final String CURRENT_POSITION = "current_position";
    public static final String CHECK_IF_INITIALIZED = "check_if_initialized";
    public static final String INITIALIZATION_CHECK = "initialization_check";
    public static final String IS_PLAYER_INITIALIZED = "is_player_initialized";
    public static final String USER_CHANGE_POSITION = "user_change_position";
    public static final String TRACK_DURATION = "track_duration";
    public static final String IS_PLAYING = "is_playing";
    public static final String ARTIST_NAME = "artist_name";
    public static final String SONG_TITLE = "song_title";
    public static final String ALBUM_ART_URL = "album_art_url";
    public static final String REQUEST_UPDATE_PLAYER_VIEW = "request_update_player_view";
    public static final String TRACK_INDEX = "track_index";
    public static final String UPDATE_PLAYER_VIEW = "update_player_view";
    public static final String IS_PREMIUM_USER = "is_premium_user";

    /**
     * Short action values that the notification's PendingIntents send back to the service.
     */
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_INIT = "init";
    public static final String ACTION_MAIN = "main";
    public static final String ACTION_PREV = "prev";
    public static final String ACTION_NEXT = "next";
    public static final String REMOVE_NOTIFICATION = "remove_notification";
    public static final String SHOW_NOTIFICATION = "show_notification";
    public static final String PLAYLIST = "playlist";

    public static final String STARTFOREGROUND_ACTION = "start_foreground";
    public static final String STOPFOREGROUND_ACTION = "stop_foreground";
    public static final String UPDATE_PLAYLIST = "update_playlist";
    /**
     * TYPE and DATA appear in start intents, view updates and the notification's activity intent.
     * PLAYER_TYPE and PLAYER_DATA appear only in the initialization check reply.
     */
    public static final String TYPE = "type";
    public static final String DATA = "data";
    public static final String PLAYER_DATA = "player_data";
    public static final String PLAYER_TYPE = "player_type";
    public static final String PLAYER_INITIALIZED = "player_initialized";
    public static final String LOGIN_ERROR = "login_error";
    public static final String PLAYER_DESTROYED = "player_destroyed";
    public static final String ERROR_MESSAGE = "error_message";

    /**
     * Player type ids. The service only ever tests for SPOTIFY, so every other value, SOUNDCLOUD
     * included, gets the standard player.
     */
    public static final int SPOTIFY = 0;
    public static final int SOUNDCLOUD = 1;
}
