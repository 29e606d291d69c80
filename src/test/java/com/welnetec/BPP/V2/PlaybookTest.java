/*
 * Checks the playbook section. It covers the playbook types with their play counts and one type's
 * plays, with free plays first and locks on the rest. It also covers the unlock banner and a
 * play's detail rows, whose diagrams load from the backend. openType reuses one list view, which
 * first lists the types and then the chosen type's plays.
 */
package com.welnetec.BPP.V2;

import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetec.BPP.V2.fragments.PROContainerFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PlaybookTest extends AppTestBase {

    /**
     * Playbooks are at section index 2; the helper waits for two type rows before returning the
     * list.
     */
    private ListView openPlaybook() {
        startApp();
        openSection(2);
        return waitForRows(find(R.id.lvPlaybooks), 2);
    }

    private ListView openType(String name) {
        ListView types = openPlaybook();
        tapRow(types, positionOf(types, name));
        return waitForRows(find(R.id.lvPlaybooks), 2);
    }

    /** The plist's playbook types with their play counts, and the upgrade banner. */
    @Test
    public void playbookTypesWithCounts() {
        ListView types = openPlaybook();
        // texts flattens each row's texts in order, so this exact list proves that every type row
        // holds a name followed by its play count.
        idleUntil("play counts", () -> texts(types).equals(Arrays.asList("Bunt Defense", "2 Plays", "Pickoff Plays", "2 Plays")));
        assertNotNull(((ImageView) row(types, 0).findViewById(R.id.ivIcon)).getDrawable());
        View banner = find(R.id.lrtUpgradeToPro);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        idleFor(300);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("PRO") instanceof PROContainerFragment);
    }

    /** Plays of a type, free first, locks, the unlock banner and no store listing. */
    @Test
    public void playListLocksAndPurchasePrompt() {
        ListView plays = openType("Pickoff Plays");
        assertEquals("Pickoff Plays", home.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Inside Move", "Runner on first"), texts(row(plays, 0)).subList(0, 2));
        assertEquals(Arrays.asList("Daylight Pickoff", "Runner on second"), texts(row(plays, 1)).subList(0, 2));
        // A free play shows an arrow, while a locked one shows the lock and hides the arrow with
        // INVISIBLE.
        assertEquals(View.VISIBLE, row(plays, 0).findViewById(R.id.ivArrow).getVisibility());
        assertEquals(View.VISIBLE, row(plays, 1).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.INVISIBLE, row(plays, 1).findViewById(R.id.ivArrow).getVisibility());

        View banner = find(R.id.lrtUnlock);
        assertTrue(texts(banner).contains("Unlock all Pickoff Plays"));
        idleUntil("banner subtitle", () -> texts(banner).contains("Get every play of this pack"));
        // Tapping a locked play and clicking the unlock banner both give the unavailable-product
        // toast.
        tapRow(plays, 1);
        assertEquals("Product unavailable", latestToast());
        banner.performClick();
        assertEquals("Product unavailable", latestToast());
    }

    /** A play's detail left before the backend answers closes quietly. */
    @Test
    public void playDetailLeftEarly() {
        ListView plays = openType("Bunt Defense");
        // Leaving before the detail's data arrives must bring back the type's list and its title.
        tapRowAndLeave(plays, positionOf(plays, "Standard Bunt Coverage"));
        assertEquals("Bunt Defense", home.getSupportActionBar().getTitle());
    }

    /** A play's setup and execution rows with its diagrams from the backend. */
    @Test
    public void playDetail() {
        ListView plays = openType("Bunt Defense");
        tapRow(plays, positionOf(plays, "Standard Bunt Coverage"));
        // The seven rows are a heading and a text for setup, the numbered steps, a heading and a
        // text for execution, and one row per diagram with its number and caption.
        ListView detail = waitForRows(find(R.id.lvPlaybookDetail), 7);
        assertEquals("Standard Bunt Coverage", home.getSupportActionBar().getTitle());
        List<String> rows = texts(detail);
        assertEquals(Arrays.asList("Setup", "Corners in, second baseman covers first.",
                "1. Corners play in\n2. Middle infield at double play depth\n", "Execution", "Get the sure out at first.",
                "Diagram 1. \n Pitcher fields the bunt", "Diagram 2. \n Throw to the covering second baseman"), rows);
        CharSequence heading = ((TextView) row(detail, 0).findViewById(R.id.tvTitle)).getText();
        // Each heading carries exactly one underline span.
        assertEquals(1, ((Spanned) heading).getSpans(0, heading.length(), UnderlineSpan.class).length);
        // A text row hides its image view with GONE, while the diagram rows load their images from
        // the backend.
        assertEquals(View.GONE, row(detail, 1).findViewById(R.id.ivImage).getVisibility());
        ImageView diagram = (ImageView) row(detail, 6).findViewById(R.id.ivImage);
        idleUntil("diagram from the backend", () -> diagram.getDrawable() != null);
    }
}
