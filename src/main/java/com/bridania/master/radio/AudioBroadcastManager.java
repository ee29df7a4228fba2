/*
 * Bridges a screen and the audio player service in both directions: each command method wraps an
 * action string, plus any values in a Bundle, into an Intent and delivers it with startService,
 * while one BroadcastReceiver turns local broadcasts back into calls on the listener. The listener
 * is fixed at construction and hears nothing until registerReceiver has run; unRegisterReceiver
 * stops delivery again. Action names and extra keys are plain string literals, so each one must
 * match, letter for letter, the string used by the component on the other side.
 */
package com.bridania.master.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class AudioBroadcastManager {

    public Context context;
    public BroadcastReceiver receiver;
    public AudioBroadcastManagerListener listener;
    /**
     * True between registerReceiver and unRegisterReceiver; it stops a second registerReceiver
     * call from adding the same receiver to the eight action filters again.
     */
    public boolean registered;

    public AudioBroadcastManager(Context c, AudioBroadcastManagerListener l) {
        this.context = c;
        this.listener = l;

        // One receiver serves all eight actions by switching on the action string, and any action
        // without a case simply falls through the switch unhandled. LocalBroadcastManager delivers
        // on the main thread, so listener callbacks run there and may touch views directly.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch(intent.getAction()) {
                    case "initialization_check":
                        setInitialVariables(intent.getExtras());
                        break;
                    case "reset_complete":
                        listener.onResetComplete();
                        break;
                    case "player_initialized":
                        listener.onInitialized();
                        break;
                    case "player_destroyed":
                        listener.onDestroyed();
                        break;
                    case "update_player_view":
                        updateView(intent.getExtras());
                        break;
                    case "update_current_position":
                        // The position is read straight from the extras; if the key is absent,
                        // Bundle.getInt yields 0.
                        listener.onUpdateCurrentPosition(intent.getExtras().getInt("current_position"));
                        break;
                    case "login_error":
                        listener.onLoginError();
                        break;
                    case "permission_error":
                        message(intent.getExtras());
                        break;
                }
            }
        };
    }

    public void initializePlayer(boolean isPremiumUser, int type, String data, ArrayList<Track> playlist){
        // Only this command builds its Intent from the application context; the others use the
        // stored context as it is. The playlist goes in as a parcelable list, so Track has to be
        // Parcelable.
        Intent i = new Intent(context.getApplicationContext(), AudioPlayerService.class);
        i.setAction("start_foreground");

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_premium_user", isPremiumUser);
        bundle.putInt("type", type);
        bundle.putString("data", data);
        bundle.putParcelableArrayList("playlist", playlist);

        i.putExtras(bundle);
        context.startService(i);
    }

    public void stopAndDestroyAudioPlayer(){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("stop_foreground");
        context.startService(intent);
    }

    public void playNext() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("next");
        context.startService(intent);
    }

    public void playPrevious(){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("prev");
        context.startService(intent);
    }

    /**
     * The index is passed on as given, with no range check on this side.
     */
    public void playTrack( int index){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("play_track");

        Bundle bundle = new Bundle();
        bundle.putInt("track_index", index);

        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void checkIfInitialized(){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("check_if_initialized");
        context.startService(intent);
    }

    public void play(){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("play");
        context.startService(intent);
    }

    public void requestUpdatePlayerView() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("request_update_player_view");
        context.startService(intent);
    }

    /**
     * Uses the same "current_position" key that update_current_position broadcasts carry back to
     * onReceive.
     */
    public void userChangePosition(int  pos) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("user_change_position");
        Bundle bundle = new Bundle();
        bundle.putInt("current_position", pos);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void resetPlayer() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("reset_player");
        context.startService(intent);
    }

    public void removeNotification(){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("remove_notification");
        context.startService(intent);
    }

    public void showNotification(){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("show_notification");
        context.startService(intent);
    }

    /**
     * Registers the one receiver once per action filter, eight registrations in all; the
     * registered flag turns repeated calls into no-ops until unRegisterReceiver runs.
     */
    public void registerReceiver(){
        if(!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("update_player_view"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("initialization_check"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("update_current_position"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("reset_complete"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("player_initialized"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("player_destroyed"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("login_error"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("permission_error"));
            registered = true;
        }
    }

    public void unRegisterReceiver(){
        // A single unregisterReceiver call removes the receiver from all eight filters at once, so
        // this one call undoes everything registerReceiver set up.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        registered = false;
    }

    /**
     * Unpacks the initialization_check extras; for example, a bundle holding only
     * is_player_initialized true and player_type 2 calls onInitializationCheck(true, 2, null,
     * null), since absent strings and lists come back null.
     */
    private void setInitialVariables(Bundle bundle) {
        listener.onInitializationCheck(bundle.getBoolean("is_player_initialized"),
                bundle.getInt("player_type"),
                bundle.getString("player_data"),
                bundle.<Track>getParcelableArrayList("playlist"));
    }

    /**
     * Absent keys fall back to Bundle defaults: a broadcast without "is_playing" reports false,
     * one without "track_duration" reports 0L, and one without "song_title" reports null.
     */
    private void updateView(Bundle bundle) {
        listener.onUpdateView(bundle.getInt("track_index"),
                bundle.getString("data"),
                bundle.getInt("type"),
                bundle.getString("song_title"),
                bundle.getString("artist_name"),
                bundle.getString("album_art_url"),
                bundle.getLong("track_duration"),
                bundle.getInt("current_position"),
                bundle.getBoolean("is_playing"));
    }

    /**
     * Forwards the permission_error text; a broadcast with no "error_message" reaches the listener
     * as null.
     */
    private void message(Bundle bundle) {
        String message = bundle.getString("error_message");
        listener.onPermissionError(message);
    }

    /**
     * Has one callback per handled action, with the extras of that action already unpacked into
     * typed parameters.
     */
    public interface AudioBroadcastManagerListener {
        void onInitializationCheck(boolean isPlayerInitialized, int type, String data, ArrayList<Track> playlist);
        void onResetComplete();
        void onInitialized();
        void onDestroyed();
        void onUpdateView(int trackIndex, String data, int mediaType, String songTitle, String artistName, String albumArtUrl, long trackDuration, int currentPosition, boolean isPlaying);
        void onUpdateCurrentPosition(int currentPosition);
        void onLoginError();
        void onPermissionError(String message);
    }
}
