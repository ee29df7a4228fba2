/*
 * Resolves configurable screen classes at run time: each getter reads a string resource holding a
 * class name and hands it to ClassFinder.findClass with a Context, so which activity or fragment
 * opens is set by resources rather than code. The getters keep no state of their own. Those
 * without a Context parameter take the application context from ContextHelper, which must have
 * been set beforehand, as MyApplication.onCreate does. Two getters also return the raw resource
 * string for callers that need the name rather than the resolved class.
 */
package com.bridania.master;

import android.content.Context;

import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.ContextHelper;

/**
 * This class fetches customizable classes via ClassFinder
 * These classes are used in multiple places and using this class ensures we aren't
 * repeating code for class-retrieval
 * If more classes are needed in multiple places, it's a good idea to add them here
 */

public class LaunchManager {

    /**
     * Like every getter below, the result is whatever ClassFinder.findClass yields for the
     * resource's class name; SplashAppActivity.getLaunchIntent treats a null result as unresolved.
     */
    public static Class<?> getArtistDetailClass(Context context){
        String name = context.getString(R.string.launch_artist_detail_activity);
        return ClassFinder.findClass(context, name);
    }

    /**
     * Takes the application context from ContextHelper instead of a parameter, so it depends on
     * MyApplication.onCreate having set that context first.
     */
    public static Class<?> getContestSignupFragmentClass(){
        Context context = ContextHelper.getApplicationContext();
        String name = context.getString(R.string.launch_contest_signup_fragment);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getFAQActivityClass(Context context){
        String name = context.getString(R.string.launch_faq_activity);
        return ClassFinder.findClass(context, name);
    }

    /**
     * Returns only the configured name without resolving it; getFilterActivityClass resolves this
     * same string.
     */
    public static String getFilterActivityClassName(Context context){
        return context.getString(R.string.launch_filter_activity);
    }

    public static Class<?> getFilterActivityClass(Context context){
        final String className = getFilterActivityClassName(context);
        return ClassFinder.findClass(context, className);
    }

    public static Class<?> getFriendsScheduleSharingFragmentClass(Context context){
        String name = context.getString(R.string.launch_friends_schedule_sharing_fragment);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getOnboardingClass(Context context){
        // SplashAppActivity.getLaunchIntent uses this in its onboarding branches.
        String name = context.getString(R.string.launch_onboarding_activity);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getLandingClass(Context context){
        // getLaunchIntent reads launch_landing_activity directly instead of calling this, so both
        // resolve the same resource.
        String name = context.getString(R.string.launch_landing_activity);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getMapTabClass(Context context) {
        String name = context.getString(R.string.launch_map_tab_activity);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getLineupTabActivity(Context context) {
        String name = context.getString(R.string.launch_lineup_tab_activity);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getMyScheduleSharingFragmentClass(Context context){
        String name = context.getString(R.string.launch_myschedule_sharing_fragment);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getNewsFragmentClass(Context context) {
        final String className = context.getString(R.string.launch_news_fragment);
        return ClassFinder.findClass(context, className);
    }

    public static Class<?> getOfficialNewsFragmentClass(Context context) {
        final String className = context.getString(R.string.launch_official_news_fragment);
        return ClassFinder.findClass(context, className);
    }

    public static Class<?> getParticipantsClass(Context context) {
        final String className = context.getString(R.string.launch_participants_activity);
        return ClassFinder.findClass(context, className);
    }

    public static Class<?> getPushTagSelectionActivityClass(Context context) {
        final String className = context.getString(R.string.launch_push_tag_selection_activity);
        return ClassFinder.findClass(context, className);
    }

    /**
     * Name-only counterpart of getSoundcloudClass, in the same way as the filter pair above.
     */
    public static String getSoundcloudClassName(Context context) {
        return context.getString(R.string.launch_soundcloud_activity);
    }

    public static Class<?> getSoundcloudClass(Context context){
        String name = getSoundcloudClassName(context);
        return ClassFinder.findClass(context, name);
    }

    public static Class<?> getSplashAppActivity(){
        Context context = ContextHelper.getApplicationContext();
        // The resource key is spelled launch_slpash_app_activity; renaming the resource means
        // changing this reference too, or the build fails.
        String name = context.getString(R.string.launch_slpash_app_activity);
        return ClassFinder.findClass(context, name);
    }

    /**
     * Another context-free getter that relies on ContextHelper's application context being set.
     */
    public static Class<?> getTriviaFragmentClass() {
        Context context = ContextHelper.getApplicationContext();
        final String className = context.getString(R.string.launch_trivia_fragment);
        return ClassFinder.findClass(context, className);
    }

    /**
     * The custom and standard map fragments come from two separate resources, so they can point at
     * different classes.
     */
    public static Class<?> getProFestMapFragmentCustom(Context context ) {
        final String className = context.getString(R.string.launch_pro_fest_map_fragment_custom);
        return ClassFinder.findClass(context, className);
    }

    public static Class<?> getProFestMapFragment(Context context ) {
        final String className = context.getString(R.string.launch_pro_fest_map_fragment);
        return ClassFinder.findClass(context, className);
    }

    public static Class<?> getWhenFragmentClass(Context context ) {
        final String className = context.getString(R.string.launch_when_fragment);
        return ClassFinder.findClass(context, className);
    }

    public static Class<?> getPOIDetailClass(Context context){
        String name = context.getString(R.string.launch_poi_detail_activity);
        return ClassFinder.findClass(context, name);
    }

    /**
     * Returns the class "launch_settings_activity" string resource
     * points to.
     * @param context The calling context
     * @return The Settings activity class.
     */
    public static Class<?> getSettingsClass(Context context) {
        String className = context.getString(R.string.launch_settings_activity);
        return ClassFinder.findClass(context, className);
    }

    /**
     * Returns the class "launch_grid_view_activity" string resource
     * points to.
     * @param context The calling context
     * @return The GridView activity class.
     */
    public static Class<?> getGridViewActivityClass(Context context) {
        String className = context.getString(R.string.launch_grid_view_activity);
        return ClassFinder.findClass(context, className);
    }

    /**
     * @return the stage activity class
     */
    public static Class<?> getStageActivity(Context context) {
        final String className = context.getString(R.string.launch_stage_activity);
        return ClassFinder.findClass(context, className);
    }

}
