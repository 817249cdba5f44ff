/*
 * Runs IptablesDatabase's app and rule calls against a fresh Robolectric application, so every
 * test starts with empty tables. The create calls return new row ids that later lookups, updates
 * and deletes use. getSetApp joins apps with rules and returns only the apps that have a rule.
 */
package database.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IptablesDatabaseTest {
    private final IptablesDatabase db = new IptablesDatabase(RuntimeEnvironment.getApplication());

    private static List<String> packages(List<App> apps) {
        List<String> names = new ArrayList<>();
        for (App app : apps) {
            names.add(app.getPackage_name());
        }
        return names;
    }

    @Test
    public void appCalls() {
        // createApp returns the row id as a long, which is cast to int for the later lookups.
        int mail = (int) db.createApp(new App(0, "Mail", "org.example.mail", 10124));
        int maps = (int) db.createApp("Maps", "com.maps", 10125);

        App byId = db.getApp(mail);
        assertEquals("Mail", byId.getApp_name());
        assertEquals(10124, byId.getUid());
        assertEquals(maps, db.getAppByPackageName("com.maps").getId());
        // An unknown id or package gives null rather than an exception.
        assertNull(db.getApp(999));
        assertNull(db.getAppByPackageName("org.example.none"));
        // getAllApp returns rows in insertion order.
        assertEquals(List.of("org.example.mail", "com.maps"), packages(db.getAllApp()));

        // search matches the package as well as the name
        assertEquals(List.of("org.example.mail"), packages(db.searchApp("example")));
        assertEquals(List.of("com.maps"), packages(db.searchApp("Map")));

        // updateApp returns the number of rows it changed, so a match gives 1 and the unknown id
        // below gives 0.
        assertEquals(1, db.updateApp(new App(mail, "Post", "org.example.post", 10124)));
        assertEquals("org.example.post", db.getApp(mail).getPackage_name());
        assertEquals(1, db.updateApp(maps, "Maps", "com.maps", 10126));
        assertEquals(10126, db.getApp(maps).getUid());
        assertEquals(0, db.updateApp(999, "Maps", "com.maps", 1));

        db.deleteApp(maps);
        assertEquals(List.of("org.example.post"), packages(db.getAllApp()));
    }

    @Test
    public void setAppsLeaveOutAppsWithoutARule() {
        db.createApp("Mail", "org.example.mail", 10124);
        int maps = (int) db.createApp("Maps", "com.maps", 10125);
        // With no rules at all the join returns an empty list.
        assertEquals(List.of(), db.getSetApp());
        db.createRule(new Rule(0, 10125, 8));
        assertEquals(List.of("com.maps"), packages(db.getSetApp()));
        // the join holds the rule's id too; each app keeps its own
        assertEquals(maps, db.getSetApp().get(0).getId());
    }

    @Test
    public void ruleCalls() {
        assertNull(db.getRuleByUid(10124));
        // createRule returns the new rule's id; updateRule later finds the row by that id.
        int id = (int) db.createRule(new Rule(0, 10124, 0x200));
        assertEquals(0x200, db.getRuleByUid(10124).getRule());

        assertEquals(1, db.updateRule(new Rule(id, 10124, 4)));
        Rule stored = db.getAllRule().get(0);
        assertEquals(id, stored.getId());
        assertEquals(10124, stored.getAppUid());
        assertEquals(4, stored.getRule());

        // Once the rule is deleted, getRuleByUid gives null again.
        db.deleteRule(id);
        assertEquals(0, db.getAllRule().size());
        assertNull(db.getRuleByUid(10124));
    }
}
