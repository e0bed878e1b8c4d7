package com.evvito.mod_portals;

import static com.evvito.mod_portals.Screens.assertInOrder;
import static com.evvito.mod_portals.Screens.awaitShown;
import static com.evvito.mod_portals.Screens.idle;
import static com.evvito.mod_portals.Screens.open;
import static com.evvito.mod_portals.Screens.runProgress;
import static com.evvito.mod_portals.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class PortalScreensTest {

    private static int pictureWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Checks the screen's picture, runs its two-phase progress with the given texts, taps the button
     * that appears and returns the screen started after the interstitial.
     */
    private static Intent runTwoPhases(Activity activity, int picture, int startId, int labelId, int nextId,
                                       int suffixFirst, int firstDone, int suffixSecond, int secondDone) {
        assertEquals(160, pictureWidth(activity.findViewById(picture)));
        Button start = activity.findViewById(startId);
        Button next = activity.findViewById(nextId);
        List<String> texts = runProgress(start, activity.findViewById(labelId), next);
        assertInOrder(texts, "100" + activity.getString(suffixFirst), activity.getString(firstDone),
                "100" + activity.getString(suffixSecond), activity.getString(secondDone));

        next.performClick();
        assertTrue(start.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashRunsBothPhasesThenNextOpensTheLoadingScreenAfterTheAd() {
        Activity activity = open(PortalSplashActivity.class, "Hvjheqnkvc", "2").get();
        Intent next = runTwoPhases(activity, R.id.preview_image, R.id.start_button, R.id.progress_text, R.id.next_button,
                R.string.progress_suffix_first, R.string.first_phase_done,
                R.string.progress_suffix_second, R.string.second_phase_done);
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("Tl63enxcemy73ux"));
    }

    @Test
    public void loadingRunsBothPhasesThenContinueOpensTheContentAfterTheAd() {
        Activity activity = open(LoadingActivity.class, "Tl63enxcemy73ux", "4").get();
        Intent next = runTwoPhases(activity, R.id.iuwfq0n5u3brn, R.id.xvhbzobypfbft, R.id.Sbl0sdjaqi8, R.id.Pk99da3bjblmmp,
                R.string.Kidbihu18, R.string.pvqx7fovfwes, R.string.Himrmzyrs, R.string.s9ee8vnev);
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("Tl63enxcemy73ux"));
    }

    @Test
    public void contentShowsThePortalItWasOpenedFor() {
        ContentActivity activity = open(ContentActivity.class, "Tl63enxcemy73ux", "4").get();
        assertEquals("Portal # 4", ((TextView) activity.findViewById(R.id.content_text)).getText().toString());
        assertEquals(160, pictureWidth(activity.findViewById(R.id.content_image)));
    }

    @Test
    public void theUnstartedSplashAndPortalLoadingScreensDoTheirOwnJob() {
        SplashActivity splash = open(SplashActivity.class, "Hvjheqnkvc", "5").get();
        assertEquals(160, pictureWidth(splash.findViewById(R.id.C6qay25vmya92fua)));
        awaitShown(splash.findViewById(R.id.Zglqshok));
        assertEquals(splash.getString(R.string.Cdwf2viymykkakx),
                ((TextView) splash.findViewById(R.id.Hb9pge7a7c7)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.Pf5ybse6r).getVisibility());
        splash.findViewById(R.id.Zglqshok).performClick();
        idle();
        started(splash, MainActivity.class);

        Activity loading = open(PortalLoadingActivity.class, "Tl63enxcemy73ux", "5").get();
        Intent next = runTwoPhases(loading, R.id.portalImage, R.id.startButton, R.id.progressText, R.id.continueButton,
                R.string.progress_suffix_first, R.string.first_phase_done,
                R.string.progress_suffix_second, R.string.second_phase_done);
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("Tl63enxcemy73ux"));
    }

    private static void rate(int ratingBarId, float stars) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(ratingBarId)).setRating(stars);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aRatingOfThreeOnlyThanksAndThePromptComesOncePerInstall() {
        LoadingActivity activity = open(LoadingActivity.class, "Tl63enxcemy73ux", "1").get();
        rate(R.id.Opobgrggb, 3);
        assertEquals(activity.getString(R.string.Motlwht), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        open(LoadingActivity.class, "Tl63enxcemy73ux", "1");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aRatingAboveThreeOpensTheStoreAppOncePerInstall() {
        PortalSplashActivity activity = open(PortalSplashActivity.class, "Hvjheqnkvc", "1").get();
        rate(R.id.rating_bar, 4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evvito.mod_portals", store.getDataString());

        open(PortalSplashActivity.class, "Hvjheqnkvc", "1");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutAStoreAppTheRatingOpensTheWebStorePage() {
        String page = "http://play.google.com/store/apps/details?id=com.evvito.mod_portals";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Activity activity = open(PortalSplashActivity.class, "Hvjheqnkvc", "1").get();
        rate(R.id.rating_bar, 5);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
