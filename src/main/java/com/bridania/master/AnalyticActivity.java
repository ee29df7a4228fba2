/*
 * Base activity with an automatic-tracking flag that stays false unless a subclass overrides it.
 */
package com.bridania.master;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AnalyticActivity extends AppCompatActivity {

    public boolean isAutomaticTrackingEnabled(){
        return false;
    }



}
