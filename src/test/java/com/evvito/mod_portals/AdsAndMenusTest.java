package com.evvito.mod_portals;

import static com.evvito.mod_portals.Screens.adRequests;
import static com.evvito.mod_portals.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndMenusTest {

    /** Each screen with ads, the extra it is opened with and its picture view. */
    private static final Object[][] SCREENS = {
            {MainActivity.class, null, 0},
            {PortalSplashActivity.class, "Hvjheqnkvc", R.id.preview_image},
            {LoadingActivity.class, "Tl63enxcemy73ux", R.id.iuwfq0n5u3brn},
            {SplashActivity.class, "Hvjheqnkvc", R.id.C6qay25vmya92fua},
            {PortalLoadingActivity.class, "Tl63enxcemy73ux", R.id.portalImage},
    };

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Object[] screen) {
        return Screens.open((Class<? extends Activity>) screen[0], (String) screen[1], "1");
    }

    private static Activity open(Object[] screen) {
        return controller(screen).get();
    }

    private static void storePersonalized(boolean personalized) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Msp8y8kvjbxju", Context.MODE_PRIVATE)
                .edit().putBoolean("p3ta2o09wvbtv3", personalized).commit();
    }

    @Test
    public void everyScreenShowsItsBannerOnceLoadedAndAnInterstitialBeforeLeaving() {
        // No consent choice is stored: every request asks for non-personalized ads.
        for (int i = 0; i < SCREENS.length; i++) {
            ShadowLog.clear();
            Activity activity = open(SCREENS[i]);
            assertEquals(2, adRequests().size());
            for (String request : adRequests()) {
                assertTrue(screenName(i) + request, request.endsWith(" npa=1"));
            }
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerAdView).getVisibility());
            if (i == 0) {
                continue; // the portal list closes without an ad
            }
            activity.finish();
            assertFalse(screenName(i), activity.isFinishing());
            assertEquals(View.GONE, activity.findViewById(R.id.bannerAdView).getVisibility());
            idle();
            assertTrue(screenName(i), activity.isFinishing());
        }
    }

    @Test
    public void aScreenClosedAfterTheUserLeftItClosesThoughItsInterstitialCannotShow() {
        for (int i = 1; i < SCREENS.length; i++) {
            Activity activity = controller(SCREENS[i]).pause().stop().get();
            activity.finish();
            assertTrue(screenName(i), activity.isFinishing());
        }
    }

    @Test
    public void menuLinksOpenWithAViewIntentAndFailuresAreSwallowed() {
        Object[][] links = {
                {SCREENS[0], R.id.zqsdc9xnk1g5, R.string.rb86pq1gdrqgkubxg, R.id.jspmxa1xnl4d0kupm, R.string.Cpnqonqnwcct},
                {SCREENS[1], R.id.action_external_link, R.string.external_link_url, R.id.action_privacy_policy, R.string.privacy_policy_url},
                {SCREENS[2], R.id.F3vmdlp, R.string.sphccm4jgy, R.id.naxc6efqjmjbeseih, R.string.fnyjf11rempo2y6},
                {SCREENS[3], R.id.zqsdc9xnk1g5, R.string.rb86pq1gdrqgkubxg, R.id.jspmxa1xnl4d0kupm, R.string.Cpnqonqnwcct},
                {SCREENS[4], R.id.action_website, R.string.website_url, R.id.action_privacy_policy, R.string.privacy_policy_url},
        };
        for (Object[] link : links) {
            Activity activity = open((Object[]) link[0]);
            for (int i = 1; i < 5; i += 2) {
                assertTrue(shadowOf(activity).clickMenuItem((int) link[i]));
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(activity.getString((int) link[i + 1]), intent.getDataString());
            }
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertTrue(shadowOf(activity).clickMenuItem((int) link[1]));
            assertNull(shadowOf(activity).getNextStartedActivity());
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    @Test
    public void theMenuConsentChoiceIsStoredAndUsedForTheScreensNextRequests() {
        int[] consentItems = {R.id.U6t671nl1, R.id.action_consent, R.id.U7ff4jnp, R.id.U6t671nl1, R.id.action_consent};
        for (int i = 0; i < SCREENS.length; i++) {
            storePersonalized(true);
            ActivityController<? extends Activity> controller = controller(SCREENS[i]);
            Activity activity = controller.get();
            shadowOf(activity).clickMenuItem(consentItems[i]);
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();

            // The interstitial covers the screen, which resumes once it is closed and loads the next one.
            ShadowLog.clear();
            if (i == 0) {
                activity.findViewById(R.id.nanee7hm2oss60).performClick();
            } else {
                activity.finish();
            }
            controller.pause().resume();
            assertTrue(screenName(i) + adRequests(), adRequests().get(0).endsWith(" npa=1"));

            ShadowLog.clear();
            open(SCREENS[i]);
            assertTrue(screenName(i) + adRequests(), adRequests().get(0).endsWith(" npa=1"));
        }
    }

    private static String screenName(int i) {
        return ((Class<?>) SCREENS[i][0]).getSimpleName() + ": ";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMissingExtraLeavesThePictureEmptyWithoutACrash() {
        for (int i = 1; i < SCREENS.length; i++) {
            Activity activity = Screens.open((Class<? extends Activity>) SCREENS[i][0], null, null).get();
            ImageView picture = activity.findViewById((int) SCREENS[i][2]);
            assertNull(screenName(i), ((BitmapDrawable) picture.getDrawable()).getBitmap());
        }
        Activity content = Screens.open(ContentActivity.class, null, null).get();
        assertNull(((BitmapDrawable) ((ImageView) content.findViewById(R.id.content_image)).getDrawable()).getBitmap());
    }
}
