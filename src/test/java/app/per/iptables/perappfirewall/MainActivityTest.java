/*
 * Drives MainActivity through its list, checkboxes, search and menu, then checks the stored rule
 * mask, the iptables rule lines and the row marks. Every step that starts background work is
 * followed by AppHost.settle before any assertion. The masks these tests use are 0x200 for Wi-Fi
 * only, 8 for mobile only, 4 for both (block all), 2 for allow all and 0 for none.
 */
package app.per.iptables.perappfirewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.samsung.item.Parent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import database.samsung.IptablesDatabase;
import database.samsung.Rule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String BROWSER = "org.example.browser";
    /**
     * The middle of every expected rule line for uid 10123; the chain comes before it with an
     * optional "-o" interface, and the target comes after it.
     */
    private static final String UID = " -m owner --uid-owner 10123 -j ";

    private MainActivity activity;
    private ExpandableListView list;

    @Before
    public void start() throws Exception {
        activity = AppHost.start();
        list = activity.findViewById(R.id.application);
    }

    private List<String> listed() {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            packages.add(((Parent) adapter.getGroup(i)).getPkgName());
        }
        return packages;
    }

    /**
     * The package must be in the list. Expanding the group and settling makes its child row exist.
     * The packed position is turned into a flat list position and then into an index among the
     * visible children. For example, with Browser at group 1 and nothing scrolled, its child sits
     * at flat position 2, which is getChildAt(2).
     */
    private View row(String packageName, boolean child) throws Exception {
        int group = listed().indexOf(packageName);
        list.expandGroup(group);
        AppHost.settle();
        long position = child ? ExpandableListView.getPackedPositionForChild(group, 0)
                : ExpandableListView.getPackedPositionForGroup(group);
        return list.getChildAt(list.getFlatListPosition(position) - list.getFirstVisiblePosition());
    }

    private CheckBox box(int id) throws Exception {
        return row(BROWSER, true).findViewById(id);
    }

    private void click(int id) throws Exception {
        box(id).performClick();
        AppHost.settle();
    }

    private int mark() throws Exception {
        ImageView mark = row(BROWSER, false).findViewById(R.id.mark);
        // Gives the resource id the mark's drawable was loaded from, so it can be compared with
        // R.drawable ids.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private int storedMask() {
        Rule rule = new IptablesDatabase(activity).getRuleByUid(10123);
        // -1 means there is no rule row, which is kept apart from a stored mask of 0.
        return rule == null ? -1 : rule.getRule();
    }

    private void setStoredMask(int mask) throws Exception {
        // Writes the rule straight into the database; clicking display_all reloads the list, so
        // the rows show the stored mask.
        new IptablesDatabase(activity).createRule(new Rule(1, 10123, mask));
        shadowOf(activity).clickMenuItem(R.id.display_all);
        AppHost.settle();
    }

    private int count() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("count", 0);
    }

    private SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        // Searches the view tree depth-first. For views that are not groups the loop runs zero
        // times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void search(String query) throws Exception {
        // Passing true submits the query as well as setting the text.
        searchView(activity.getWindow().getDecorView()).setQuery(query, true);
        AppHost.settle();
    }

    @Test
    public void startListsTheInternetAppsOnceWithNamePackageUidAndMark() throws Exception {
        assertEquals(Arrays.asList("app.per.iptables.perappfirewall", BROWSER, "org.example.mail"), listed());
        View row = row(BROWSER, false);
        // The label shown for the app carries a trailing space.
        assertEquals("Browser ", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(BROWSER, ((TextView) row.findViewById(R.id.packet)).getText().toString());
        assertEquals("10123", ((TextView) row.findViewById(R.id.uid)).getText().toString());
        assertEquals(R.drawable.rightcheck, mark());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean(MainActivity.KEY_PREF_FIRST_LAUNCH, true));
        // Starting a second time keeps the same three apps in the database, with none added twice.
        activity = AppHost.start();
        assertEquals(3, new IptablesDatabase(activity).getAllApp().size());
    }

    @Test
    public void closingWhileLoadingDismissesTheDialog() throws Exception {
        // The loading dialog is checked before settling, while the reload task is still pending.
        shadowOf(activity).clickMenuItem(R.id.display_all);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        AppHost.controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Lets the pending task finish after the activity is gone.
        AppHost.settle();
    }

    @Test
    public void openRowTicksTheBoxesOfTheStoredMask() throws Exception {
        setStoredMask(0x200);
        assertTrue(box(R.id.disable_wifi).isChecked());
        assertFalse(box(R.id.disable_mobile).isChecked());
        assertFalse(box(R.id.block_all).isChecked());
        assertFalse(box(R.id.allow_all).isChecked());
        assertEquals(R.drawable.button_check, mark());
    }

    @Test
    public void blockAllTicksBothNetworkBoxes() throws Exception {
        // Mask 4 ticks block_all along with both network boxes.
        setStoredMask(4);
        assertTrue(box(R.id.block_all).isChecked());
        assertTrue(box(R.id.disable_wifi).isChecked());
        assertTrue(box(R.id.disable_mobile).isChecked());
    }

    @Test
    public void checkboxesSaveTheMaskSwapTheIptablesRulesAndMoveTheMark() throws Exception {
        click(R.id.disable_wifi);
        assertEquals(0x200, storedMask());
        assertEquals(Collections.singletonList("OUTPUT -o wlan+" + UID + "DROP"), AppHost.rules());
        assertEquals(R.drawable.button_check, mark());

        // Worked case: Wi-Fi and then mobile gives mask 4. The wlan+ DROP line is replaced by a
        // single DROP line with no interface, which covers every interface.
        click(R.id.disable_mobile);
        assertEquals(4, storedMask());
        assertEquals(Collections.singletonList("OUTPUT" + UID + "DROP"), AppHost.rules());
        assertTrue(box(R.id.block_all).isChecked());

        // Clearing block_all stores 0, leaves no rule lines and sets the mark back to rightcheck.
        click(R.id.block_all);
        assertEquals(0, storedMask());
        assertEquals(Collections.emptyList(), AppHost.rules());
        assertEquals(R.drawable.rightcheck, mark());
    }

    @Test
    public void mobileAloneAndAllowAllMasks() throws Exception {
        click(R.id.disable_mobile);
        assertEquals(8, storedMask());
        assertEquals(Collections.singletonList("OUTPUT -o rmnet+" + UID + "DROP"), AppHost.rules());

        // allow_all stores 2, swaps the rmnet+ DROP line for an ACCEPT line with no interface, and
        // unticks mobile.
        click(R.id.allow_all);
        assertEquals(2, storedMask());
        assertEquals(Collections.singletonList("OUTPUT" + UID + "ACCEPT"), AppHost.rules());
        assertFalse(box(R.id.disable_mobile).isChecked());
        assertEquals(R.drawable.rightcheck, mark());
    }

    @Test
    public void searchMatchesNameOrPackage() throws Exception {
        search("Mail");
        assertEquals(Collections.singletonList("org.example.mail"), listed());
        search("example.brow");
        assertEquals(Collections.singletonList(BROWSER), listed());
    }

    @Test
    public void viewOnlySetAppsThenDisplayAll() throws Exception {
        // Gives Browser a rule, so it is the only app that view_only_set_app lists.
        click(R.id.disable_wifi);
        shadowOf(activity).clickMenuItem(R.id.view_only_set_app);
        AppHost.settle();
        assertEquals(Collections.singletonList(BROWSER), listed());

        shadowOf(activity).clickMenuItem(R.id.display_all);
        AppHost.settle();
        assertEquals(3, listed().size());
    }

    @Test
    public void thirdCountedActionShowsAnAdThatResetsTheCount() throws Exception {
        // Search, view_only_set_app and display_all each count once. After the third one the count
        // is back at 0.
        search("Mail");
        assertEquals(1, count());
        shadowOf(activity).clickMenuItem(R.id.view_only_set_app);
        AppHost.settle();
        assertEquals(2, count());
        shadowOf(activity).clickMenuItem(R.id.display_all);
        AppHost.settle();
        assertEquals(0, count());
    }
}
