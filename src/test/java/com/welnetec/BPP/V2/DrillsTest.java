/*
 * Checks the drill library against the backend. The library lists drill types with their counts,
 * and a type lists its drills, with free drills ahead of locked ones. It also covers the upgrade
 * and unlock banners, drill details and video playback. One list view first shows the types and,
 * after a type row is tapped, that type's drills, so each step waits for rows again. Non-pro tests
 * see locks and the unavailable-product toast; the pro test marks the upgrade as owned in the
 * shadowed billing processor before starting the app.
 */
package com.welnetec.BPP.V2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnetec.BPP.V2.fragments.PROContainerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrillsTest extends AppTestBase {

    /**
     * Waits for the type rows and taps the row with this title. It then waits on the same list
     * view again, which now holds that type's drills.
     */
    private ListView openDrillType(String title) {
        ListView types = waitForRows(find(R.id.lvDrills), 2);
        tapRow(types, positionOf(types, title));
        return waitForRows(find(R.id.lvDrills), 2);
    }

    /** Drill types with icon, title and count; the upgrade banner opens the PRO section. */
    @Test
    public void libraryShowsTypesAndUpgradeBanner() {
        startApp();
        ListView types = waitForRows(find(R.id.lvDrills), 2);
        // The counts arrive after the titles, so the test idles until a count text such as "2
        // Drills" appears instead of asserting at once.
        idleUntil("counts", () -> texts(types).containsAll(Arrays.asList("Hitting Drills", "Fielding Drills", "2 Drills")));
        assertNotNull(((ImageView) row(types, 0).findViewById(R.id.ivIcon)).getDrawable());
        TextView subtitle = find(R.id.tv_btn_upgrade_to_pro);
        // The banner subtitle comes from config and arrives late, hence the wait.
        idleUntil("config subtitle", () -> "Unlock every drill, plan and play".contentEquals(subtitle.getText()));
        View banner = find(R.id.lrtUpgradeToPro);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The banner switches to the fragment tagged "PRO" and moves the drawer selection to index
        // 4.
        banner.performClick();
        idleFor(300);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("PRO") instanceof PROContainerFragment);
        assertEquals(4, home.getDrawer().getCurrentSelection());
    }

    /** A pro user sees neither the upgrade banner nor locks. */
    @Test
    @Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void proUserSeesNoBannersOrLocks() {
        // Ownership is set before the start, so the app sees it when it checks purchases.
        ShadowBillingProcessor.owned.add("com.blueprint.baseball.upgrade_to_pro");
        startApp();
        assertEquals(View.GONE, find(R.id.lrtUpgradeToPro).getVisibility());
        ListView drills = openDrillType("Hitting Drills");
        assertEquals(View.GONE, find(R.id.lrtUnlock).getVisibility());
        View locked = row(drills, positionOf(drills, "Live Pitch Timing"));
        // The lock icon is INVISIBLE rather than GONE, so the row keeps the icon's space.
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.ivLock).getVisibility());
        // For a pro user, tapping a drill that is locked for others opens its detail, as the
        // action bar title shows.
        tapRow(drills, positionOf(drills, "Live Pitch Timing"));
        idleUntil("detail", () -> "Live Pitch Timing".contentEquals(home.getSupportActionBar().getTitle()));
    }

    /** Free drills first, locks on locked ones, the unlock banner, and no store listing. */
    @Test
    public void drillListLocksAndPurchasePrompt() {
        startApp();
        ListView drills = openDrillType("Hitting Drills");
        assertEquals("Hitting Drills", home.getSupportActionBar().getTitle());
        // Each row's first text is its drill name; the free Tee Work comes before the locked Live
        // Pitch Timing.
        assertEquals(Arrays.asList("Tee Work", "Live Pitch Timing"),
                Arrays.asList(texts(row(drills, 0)).get(0), texts(row(drills, 1)).get(0)));
        assertEquals(View.INVISIBLE, row(drills, 0).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, row(drills, 1).findViewById(R.id.ivLock).getVisibility());

        View banner = find(R.id.lrtUnlock);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(texts(banner).contains("Unlock all Hitting Drills"));
        assertNotNull(((ImageView) find(R.id.ivUnlockImage)).getDrawable());
        idleUntil("banner subtitle", () -> texts(banner).contains("Get every drill of this pack"));

        // Tapping a locked drill gets the unavailable-product toast and leaves the drill list and
        // its title in place.
        tapRow(drills, 1);
        assertEquals("Product unavailable", latestToast());
        assertEquals("Hitting Drills", home.getSupportActionBar().getTitle());
        banner.performClick();
        assertEquals("Product unavailable", latestToast());
    }

    /** A drill with no instructions opens; a detail left before the backend answers closes quietly. */
    @Test
    public void bareDrillDetailAndLeavingEarly() throws Exception {
        // The bare drill is added to the backend before the start, so it appears in the fielding
        // list, which then has 3 rows.
        addBareServerDrill("Base Running");
        startApp();
        ListView drills = openDrillType("Fielding Drills");
        tapRow(drills, positionOf(drills, "Base Running"));
        TextView purpose = find(R.id.tvDrillPurpose);
        idleUntil("purpose", () -> "Run hard.".contentEquals(purpose.getText()));
        // A drill with no instructions shows an empty instruction text, and its detail still
        // opens.
        assertEquals("", ((TextView) find(R.id.tvDrillInstruction)).getText().toString());

        home.onBackPressed();
        drills = waitForRows(find(R.id.lvDrills), 3);
        // Taps a drill and leaves before the backend answers; the type's title must still be
        // showing afterward.
        tapRowAndLeave(drills, positionOf(drills, "Ground Ball Basics"));
        assertEquals("Fielding Drills", home.getSupportActionBar().getTitle());
    }

    /** A free drill's detail from the backend, and its video. */
    @Test
    public void drillDetailAndVideo() {
        startApp();
        tapRow(openDrillType("Fielding Drills"), 0);
        idleUntil("detail", () -> "Ground Ball Basics".contentEquals(home.getSupportActionBar().getTitle()));
        TextView instructions = find(R.id.tvDrillInstruction);
        idleUntil("instructions", () -> instructions.length() > 0);
        assertEquals("Field ground balls with sound footwork.", ((TextView) find(R.id.tvDrillPurpose)).getText().toString());
        assertEquals("Infielders in a line, a coach rolling balls.", ((TextView) find(R.id.tvDrillSetup)).getText().toString());
        assertEquals("Glove down early, work through the ball.", ((TextView) find(R.id.tvCoachEmphasis)).getText().toString());
        // Each step is numbered and followed by a blank line, the last one included.
        assertEquals("1. Ready position\n\n2. Field out front\n\n3. Crow hop and throw\n\n", instructions.getText().toString());
        ImageView setup = find(R.id.ivDrillSetup);
        idleUntil("setup image from the backend", () -> setup.getDrawable() != null);

        // The play button launches VideoViewActivity with the file's URL in the VideoURL extra.
        find(R.id.ivPlayVideo).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        String url = video.getStringExtra("VideoURL");
        assertTrue(url, url.startsWith("http://127.0.0.1:1337/parse/files/") && url.endsWith("drill.mp4"));

        // Building the player from that same intent checks that it sets the URL on its video view
        // and starts playback at once.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(url, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
