package com.bridania.master.social.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.GCMIntentService;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Indicates when a notification is present (i.e. to inform the user to check their notification)
 */

public class NotificationIndicatorFragment extends Fragment {

    public static final String TAG = NotificationIndicatorFragment.class.getSimpleName();

    //Raw view widgets
    public FrameLayout indicatorLayout;
    public FestImageView innerDot;
    public FestImageView outlineDot;

    /**
     * Checks to see if there are any unread notifications
     *
     * @return Whether there are any unread notifications
     */
    public boolean areNotificationsRead() {

        // Purging the cache first makes the unread count read current data rather than cached
        // models.
        ModelCore.purgeCache();

        String requestString = Utils.getNotificationFeedIdsString();

        int count = ModelQueries.getUnreadNotificationsCount(requestString);

        // Zero unread notifications means all are read; any positive count shows the indicator.
        return count == 0;
    }

    /**
     * Hides or shows the dot if there are any unread notifications
     */
    public void hideIndicator() {

        if (areNotificationsRead()) {

            innerDot.setVisibility(View.INVISIBLE);
            outlineDot.setVisibility(View.INVISIBLE);

        } else {

            innerDot.setVisibility(View.VISIBLE);
            outlineDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launches the notification activity when a user clicks notifications
     */
    public void onClickNotifications() {

        Intent intent = new Intent();
        // The activity class is resolved by the name in a string resource, letting each app pick
        // its own notification screen.
        Class activityClass = ClassFinder.findClass(getActivity(), getString(R.string.launch_notification_activity));
        intent.setClass(getContext(), activityClass);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so root layout params are not applied.
        return inflater.inflate(R.layout.notification_indicator_fragment, null);
    }

    /**
     * Delivered on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProximityReceivedEvent(ProximityManager.ProximityReceivedEvent event) {
        hideIndicator();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushReceivedEvent(GCMIntentService.pushReceivedEvent event) {
        hideIndicator();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume to catch notifications that arrived while the event subscription was
        // inactive.
        hideIndicator();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between start and stop, so events are not delivered to a stopped
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        indicatorLayout = (FrameLayout) view.findViewById(R.id.notification_indicator);
        innerDot = (FestImageView) view.findViewById(R.id.notification_inner_dot);
        outlineDot = (FestImageView) view.findViewById(R.id.notification_outline_dot);

        indicatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNotifications();
                // The dots are hidden right away on click; onResume checks the count again when
                // the user returns.
                innerDot.setVisibility(View.INVISIBLE);
                outlineDot.setVisibility(View.INVISIBLE);
            }
        });
    }
}
