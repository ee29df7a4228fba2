/*
 * Stand-in for the Citizen SDK's sign-in screen (see com.bridania.citizen.Citizen): only the
 * fields the app's retry button reads, the page address to load again and the no-connection
 * view it hides. Nothing in the app opens this screen.
 */
package com.bridania.citizen.screens;

import android.view.View;

import androidx.fragment.app.Fragment;

public class CitizenLoginFragment extends Fragment {
    public String errorDescription;
    public View noConnectionLayout;
}
