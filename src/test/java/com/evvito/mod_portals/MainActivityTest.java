package com.evvito.mod_portals;

import static com.evvito.mod_portals.Screens.adRequests;
import static com.evvito.mod_portals.Screens.idle;
import static com.evvito.mod_portals.Screens.open;
import static com.evvito.mod_portals.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheLoadingViewUntilTheInterstitialLoadEndsThenSixLabelledPortals() {
        List<Integer> onResume = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostResumed(Activity activity) {
                onResume.add(activity.findViewById(R.id.fsrvvsys79ux).getVisibility());
                onResume.add(activity.findViewById(R.id.Rsfreyuvmu2eulh).getVisibility());
            }

            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        MainActivity activity = open(MainActivity.class, null, null).get();

        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), onResume);
        assertEquals(View.GONE, activity.findViewById(R.id.fsrvvsys79ux).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Rsfreyuvmu2eulh).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerAdView).getVisibility());
        int[] labels = {R.id.fyghm8cqic, R.id.kjsywjiykvzbhiv, R.id.ugis08rcopou,
                R.id.Lwa8rmhvign9ymd9, R.id.L8dgajkcm7, R.id.k6nlosqar6733mgxq};
        for (int n = 1; n <= 6; n++) {
            assertEquals("Portal # " + n, ((TextView) activity.findViewById(labels[n - 1])).getText().toString());
        }
    }

    @Test
    public void aPortalOpensItsSplashAfterTheInterstitialAndComingBackLoadsAFreshOne() {
        ActivityController<MainActivity> controller = open(MainActivity.class, null, null);
        MainActivity activity = controller.get();

        activity.findViewById(R.id.ucevxcp76s).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAdView).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        assertEquals("3", started(activity, PortalSplashActivity.class).getStringExtra("Hvjheqnkvc"));

        // The ad has shown and none is loaded yet: the link button moves on at once.
        activity.findViewById(R.id.Ihlotx49h9gplld).performClick();
        assertEquals("6", started(activity, PortalSplashActivity.class).getStringExtra("Hvjheqnkvc"));

        controller.pause().resume();
        idle();
        assertEquals(2, adRequests().stream().filter(r -> r.startsWith("interstitial")).count());

        // A tap while the list is not in the foreground: the ad fails to show, the portal opens all the same,
        // and coming back loads a fresh ad.
        controller.pause().stop();
        activity.findViewById(R.id.nanee7hm2oss60).performClick();
        assertEquals("1", started(activity, PortalSplashActivity.class).getStringExtra("Hvjheqnkvc"));
        controller.restart().resume();
        idle();
        assertEquals(3, adRequests().stream().filter(r -> r.startsWith("interstitial")).count());
    }

    @Test
    public void theFirstRunConsentChoiceReachesTheListAndItsMenuChoiceReachesTheNextScreens() {
        ConsentActivity consent = open(ConsentActivity.class, null, null).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        started(consent, MainActivity.class);

        MainActivity activity = open(MainActivity.class, null, null).get();
        assertEquals(Arrays.asList(
                "interstitial load unit=" + activity.getString(R.string.ly6fwhhqc) + " npa=1",
                "banner load npa=1"), adRequests());

        shadowOf(activity).clickMenuItem(R.id.U6t671nl1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int before = adRequests().size();
        open(LoadingActivity.class, "Tl63enxcemy73ux", "1");
        assertEquals(Arrays.asList(
                "interstitial load unit=" + activity.getString(R.string.Ij3elakqqjkjimyla) + " npa=null",
                "banner load npa=null"), adRequests().subList(before, adRequests().size()));
    }
}
