/*
 * Puts example launcher apps into Robolectric's package manager, starts the real MainActivity on
 * them and waits until its background work and the main looper have run out. Each test calls start
 * first: it fills the package manager, clears the rules file, routes AsyncTasks to the one-thread
 * executor and sets the shared controller, which settle and rules then rely on.
 */
package app.per.iptables.perappfirewall;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The device's part, for the tests and the start: example launcher apps in the package manager,
 * the real MainActivity started, and a wait until its AsyncTasks and the main looper are done.
 */
class AppHost {
    /**
     * rules reads this file, named by the IPTABLES_RULES environment variable, as one rule per
     * line.
     */
    static final File RULES = new File(System.getenv("IPTABLES_RULES"));

    /**
     * One thread and a FIFO queue, so background tasks run one at a time in the order they were
     * submitted; settle depends on that order.
     */
    private static final ThreadPoolExecutor BACKGROUND =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static void install(String label, String packageName, int uid, boolean internet, int iconColor) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Apps get null permissions when internet is false; the tests expect that app, Notes, to
        // stay off the list.
        info.requestedPermissions = internet ? new String[] { "android.permission.INTERNET" } : null;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new ColorDrawable(iconColor));
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Set by start; tests use it to drive the activity's lifecycle, such as destroying it while a
     * task is pending.
     */
    static ActivityController<MainActivity> controller;

    /** Installs the example apps, one without INTERNET, and starts MainActivity on them. */
    static MainActivity start() throws Exception {
        install("Browser", "org.example.browser", 10123, true, Color.BLUE);
        install("Mail", "org.example.mail", 10124, true, Color.MAGENTA);
        install("Notes", "org.example.notes", 10125, false, Color.YELLOW);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("app.per.iptables.perappfirewall", new ColorDrawable(Color.GRAY));
        // Each start begins with no rules file, so rules returns an empty list until a rule is
        // written.
        RULES.delete();
        // This has to come before the activity is built, so the AsyncTasks it starts during setup
        // run on BACKGROUND.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    static void settle() throws Exception {
        // get on an empty task returns only after every task queued before it has run. Idling the
        // looper then runs their posted results, which may queue more tasks, so the loop repeats
        // until the executor is idle and its queue is empty.
        do {
            BACKGROUND.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        } while (BACKGROUND.getActiveCount() > 0 || !BACKGROUND.getQueue().isEmpty());
    }

    static List<String> rules() throws Exception {
        return RULES.exists() ? Files.readAllLines(RULES.toPath()) : Collections.<String>emptyList();
    }
}
