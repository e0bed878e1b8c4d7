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

    @Test
    public void splashRunsBothPhasesThenNextOpensTheLoadingScreenAfterTheAd() {
        PortalSplashActivity activity = open(PortalSplashActivity.class, "Hvjheqnkvc", "2").get();
        assertEquals(160, pictureWidth(activity.findViewById(R.id.preview_image)));

        Button start = activity.findViewById(R.id.start_button);
        Button next = activity.findViewById(R.id.next_button);
        List<String> texts = runProgress(start, activity.findViewById(R.id.progress_text), next);
        assertInOrder(texts, "100" + activity.getString(R.string.progress_suffix_first),
                activity.getString(R.string.first_phase_done),
                "100" + activity.getString(R.string.progress_suffix_second),
                activity.getString(R.string.second_phase_done));

        next.performClick();
        assertTrue(start.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        Intent loading = started(activity, LoadingActivity.class);
        assertEquals("2", loading.getStringExtra("Tl63enxcemy73ux"));
    }

    @Test
    public void loadingRunsBothPhasesThenContinueOpensTheContentAfterTheAd() {
        LoadingActivity activity = open(LoadingActivity.class, "Tl63enxcemy73ux", "4").get();
        assertEquals(160, pictureWidth(activity.findViewById(R.id.iuwfq0n5u3brn)));

        Button start = activity.findViewById(R.id.xvhbzobypfbft);
        Button next = activity.findViewById(R.id.Pk99da3bjblmmp);
        List<String> texts = runProgress(start, activity.findViewById(R.id.Sbl0sdjaqi8), next);
        assertInOrder(texts, "100" + activity.getString(R.string.Kidbihu18),
                activity.getString(R.string.pvqx7fovfwes),
                "100" + activity.getString(R.string.Himrmzyrs),
                activity.getString(R.string.s9ee8vnev));

        next.performClick();
        assertTrue(start.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        assertEquals("4", started(activity, ContentActivity.class).getStringExtra("Tl63enxcemy73ux"));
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

        PortalLoadingActivity loading = open(PortalLoadingActivity.class, "Tl63enxcemy73ux", "5").get();
        assertEquals(160, pictureWidth(loading.findViewById(R.id.portalImage)));
        Button start = loading.findViewById(R.id.startButton);
        Button next = loading.findViewById(R.id.continueButton);
        List<String> texts = runProgress(start, loading.findViewById(R.id.progressText), next);
        assertInOrder(texts, "100" + loading.getString(R.string.progress_suffix_first),
                loading.getString(R.string.first_phase_done),
                "100" + loading.getString(R.string.progress_suffix_second),
                loading.getString(R.string.second_phase_done));
        next.performClick();
        assertTrue(start.isEnabled());
        idle();
        assertEquals("5", started(loading, ContentActivity.class).getStringExtra("Tl63enxcemy73ux"));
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
