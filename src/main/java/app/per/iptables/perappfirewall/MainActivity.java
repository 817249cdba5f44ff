/*
 * Keeps a database of launcher apps that request the INTERNET permission, lets the user set
 * network rules per app with checkboxes, and applies them as iptables OUTPUT rules matched by the
 * app's uid. On first launch a background task scans the installed launcher activities into the
 * database. Each later load (all apps, only apps with rules, or search results) reads App rows,
 * turns each into a Parent group with one Child, and hands the list to the expandable adapter. A
 * checkbox click builds a set of rule bits and starts a task. That task runs the stored rule's
 * commands with false, saves the new bits and runs their commands with true. A counter in shared
 * preferences decides when menu and search actions load an interstitial ad.
 */
package app.per.iptables.perappfirewall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.samsung.item.Child;
import android.samsung.item.Parent;
import android.samsung.item.RunCMD;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import database.samsung.App;
import database.samsung.IptablesDatabase;
import database.samsung.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity, its inner task and its adapter share fields: mDatabase, mData, appList, parents,
 * rule and progressDialog are written by one and read by another, so the adapter sees a new list
 * only after a task's onPostExecute passes it to loadApp.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Key used with shared preferences
     */
    public final static String KEY_PREF_FIRST_LAUNCH = "key_pref_first_launch";

    /**
     * Shared Preferences, ogten used to keep track of the current state
     */
    private SharedPreferences mPrefs = null;

    /**
     * Application database
     */
    private IptablesDatabase mDatabase = null;

    /**
     * Application data
     */
    private ArrayList<App> mData = null;

    /**
     * Last group position the adapter was asked for
     */
    private int lastGroupPosition = -1;

    /**
     * Last child position the adapter was asked for
     */
    private int lastChildPosition = -1;

    /**
     * value of the CheckBox
     */
    int rule = 0;

    /**
     * Parent ArrayList
     */
    private ArrayList<Parent> parents;

    /**
     * Parent ExpandableListAdapter
     */
    MyExpandableListAdapter mAdapter ;

    /**
     * Parent ExpandableListView
     */
    ExpandableListView mListView;

    /**
     * AsyncTask data
     */
    ProgressDialog progressDialog;
    /**
     * Set to this in onCreate; the adapter uses it for its inflater and for icon lookups through
     * the PackageManager.
     */
    Context mContext;
    /**
     * Filled by the background half of a load task and handed to loadApp on the main thread in
     * onPostExecute.
     */
    ArrayList<Parent> appList;

    /**
     * iptables command runner
     */
    RunCMD cmd;

    /**
     * Google Ad
     */
    private AdRequest adRequest;
    /**
     * SharedPreferences -> open ad
     */
    SharedPreferences sp;

    /**
     * constants for task AsyncTask
     */
    public static final int ASYN_START = 1;
    /**
     * ASYN_IPTABLES is the only type that uses the Parent and rule passed to the four-argument
     * task constructor; ASYN_SEARCH_APP is the only one that reads the query string.
     */
    public static final int ASYN_IPTABLES = 2;
    public static final int ASYN_LOAD_SET_APP = 3;
    public static final int ASYN_SEARCH_APP = 4;
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_main );

        //instance from context
        mContext = this;

        //shared preferences
        sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

        //mListView initialization
        mListView = findViewById ( R.id.application );

        // A null group indicator removes the default expand arrow; getGroupView draws its own mark
        // image instead.
        mListView.setGroupIndicator ( null );

        //turn off divider lines
        mListView.setDivider(null);
        mListView.setChildDivider(null);
        // A divider height of 0, together with the null dividers, leaves no gap between group and
        // child rows.
        mListView.setDividerHeight(0);

        //contextMenu enabled
        registerForContextMenu(mListView);

        //expand and collapse icons
        mListView.setOnGroupExpandListener ( new ExpandableListView.OnGroupExpandListener ()
        {

            @Override
            public void onGroupExpand ( int groupPosition )
            {

            }

        } );

        //expand and collapse icons
        mListView.setOnGroupCollapseListener ( new ExpandableListView.OnGroupCollapseListener ()
        {

            @Override
            public void onGroupCollapse ( int groupPosition )
            {

            }
        } );

        //on Scroll mListView
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        //instance from our database class
        mDatabase = new IptablesDatabase( MainActivity.this );

        //celokovy start databazy
        new MyAsyncTask(this, ASYN_START).execute();

        //instance from class for command
        cmd = new RunCMD();

    }
    @Override
    protected void onDestroy() {
        // A loading dialog still open would leak its window, for example on rotation.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * opening Google ad full Screen Ad
     */
    void startAd(){

        // Declared final so the listener below can show this ad once it has loaded; each call
        // creates and loads a new ad.
        final InterstitialAd interstitialAd = new InterstitialAd(MainActivity.this);

        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_full));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show the ad as soon as it is loaded
                super.onAdLoaded();
                interstitialAd.show();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load leaves the counter unchanged, so it stays at 2 or more and the
                // next counted action calls startAd again.
                super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only a closed ad resets the counter. From 0, the next two counted actions raise
                // it to 1 and then 2 without an ad, and the third loads one.
                sp.edit().putInt("count", 0).apply();
            }
        });

        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The search field is the action view of the search menu item, fetched through the support
        // library helper.
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Below 2 the counter is raised and stored; at 2 or more an ad is loaded instead
                // and the counter stays where it is until the ad is closed.
                int count = sp.getInt("count", 0);

                if(count >= 2)
                    startAd();
                else
                    sp.edit().putInt("count", ++count).apply();
                // The search runs against the database in the background, and its result replaces
                // the current list through loadApp.
                new MyAsyncTask(MainActivity.this, query, ASYN_SEARCH_APP).execute();
                // Returning false lets the SearchView also carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; a search runs only when the query is submitted.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.view_only_set_app) {
            // Counted the same way as a search: for example, a count of 1 becomes 2 with no ad,
            // and at 2 an ad is loaded instead.
            int count = sp.getInt("count", 0);
            if(count >= 2)
                startAd();
            else
                sp.edit().putInt("count", ++count).apply();

            // Rebuilds the list from only the apps that getSetApp returns.
            new MyAsyncTask(MainActivity.this, ASYN_LOAD_SET_APP).execute();

            return true;
        }
        else if(id == R.id.display_all){
            // Reloads every app from the database; once the first-launch flag is false, ASYN_START
            // skips the package scan.
            new MyAsyncTask(MainActivity.this, ASYN_START).execute();
            int count = sp.getInt("count", 0);
            if(count >= 2)
                startAd();
            else
                sp.edit().putInt("count", ++count).apply();
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //build data mListView
    private ArrayList<Parent> buildData()
    {

        // Builds one Parent per App in mData, in the same order, so mData must already have been
        // set by the calling load task.
        ArrayList<Parent> list = new ArrayList<Parent>();
        for (int i = 0; i < mData.size(); i++)
        {

            //list of parent
            Parent parent = new Parent();
            //refernce database class
            App app = mData.get(i);

            //parrent
            parent.setUid(app.getUid());
            parent.setName(app.getApp_name() + " ");
            parent.setPkgName(app.getPackage_name());
            // Each parent gets exactly one empty Child, so expanding a group shows a single row,
            // the checkbox row.
            parent.setChildren(new ArrayList<Child>());

            //child
            Child child = new Child();

            //information from database by uid
            Rule storedRule =  mDatabase.getRuleByUid(parent.getUid());

            // The group mark is set when the stored rule has any of bits 4, 0x100, 8 or 0x200. A
            // rule of 2 alone (the allow_all box) or no stored rule leaves it unset; for example,
            // 0x200 marks the app and 2 does not.
            if ( storedRule != null &&
                    ( (storedRule.getRule() & 4 ) != 0 ||
                            (storedRule.getRule() & 0x100 ) != 0 ||
                            (storedRule.getRule() & 8 ) != 0 ||
                            (storedRule.getRule() & 0x200) != 0 ) )
            {
                parent.setChecked(true);
            }
            else
            {
                parent.setChecked(false);
            }

            //add parrent data
            parent.getChildren().add(child);
            list.add(parent);
        }

        return list;
    }

    //load app from database in UI
    private  void loadApp(ArrayList<Parent> parentsList)
    {

        // A null list is ignored and the current rows stay as they are.
        if (parentsList != null)
        {
            //refresh parrent work
            parents = parentsList;

            //checked mListView exception or not null
            if (mListView.getExpandableListAdapter() == null)
            {

                //loaded data mAdapter class
                mAdapter = new MyExpandableListAdapter();
                // The adapter reads the parents field directly, so later loads only swap that
                // field and notify, as the else branch does.
                mListView.setAdapter(mAdapter);

            }
            else
            {
                ((MyExpandableListAdapter) mListView.getExpandableListAdapter()).notifyDataSetChanged();
            }
        }
    }

    //Async Task class
    private class MyAsyncTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Each task carries its own type and inputs: only the first constructor sets mParent and
         * mRule, and only the third sets querystring.
         */
        Context context;
        Parent mParent;
        int mRule;
        String querystring;
        int type;
        public MyAsyncTask (Context context, Parent parent, int rule, int type)
        {
            this.context = context;
            this.mParent = parent;
            this.mRule = rule;
            this.type = type;
        }

        public MyAsyncTask(Context context, int type){
            this.context = context;
            this.type = type;
        }
        public MyAsyncTask(Context context, String query, int type){
            this.context = context;
            this.type = type;
            querystring = query;
        }
        /**
         * Runs on the main thread before doInBackground. The dialog is kept in the activity field
         * so that onPostExecute and onDestroy can dismiss it, and it cannot be cancelled, so the
         * user waits for the work to finish.
         */
        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute ();

            //progressDialog initialization
            progressDialog = new ProgressDialog ( context );
            progressDialog.setMessage ( "Loading ..." );
            progressDialog.setCancelable ( false );
            progressDialog.show ();
        }

        @Override
        protected Void doInBackground (Void... params)
        {
            // Runs off the main thread; each load branch writes activity fields (mDatabase, mData,
            // appList) that onPostExecute then hands to the UI.
            switch (type){
                case ASYN_START:
                    Intent mainIntent = new Intent( Intent.ACTION_MAIN, null );
                    mainIntent.addCategory( Intent.CATEGORY_LAUNCHER );

                    PackageManager pm = context.getPackageManager();

                    // Every activity that answers ACTION_MAIN with the LAUNCHER category, that is,
                    // the entries shown in the launcher.
                    List<ResolveInfo> lst = pm.queryIntentActivities(mainIntent, 0);

                    mPrefs = PreferenceManager.getDefaultSharedPreferences( context );

                    // The scan runs only while the first-launch flag is absent or true; afterwards
                    // the flag is written as false, so later starts only read the database.
                    if(mPrefs.getBoolean(MainActivity.KEY_PREF_FIRST_LAUNCH, true)) {
                        for(ResolveInfo resolveInfo : lst) {

                            try {

                                ApplicationInfo ai = resolveInfo.activityInfo.applicationInfo;
                                // GET_PERMISSIONS is needed for requestedPermissions to be filled
                                // in.
                                PackageInfo pi = pm.getPackageInfo(ai.packageName, PackageManager.GET_PERMISSIONS);
                                String[] requestedPermissions = pi.requestedPermissions;

                                String permission = "android.permission.INTERNET";

                                boolean granted = false;

                                // requestedPermissions is null for a package that requests no
                                // permissions, and such a package is skipped. The name match
                                // ignores case.
                                if (requestedPermissions != null) {
                                    for (int i = 0; i < requestedPermissions.length; i++) {
                                        if (permission.equalsIgnoreCase(requestedPermissions[i])) {
                                            granted = true;
                                            break;
                                        }
                                    }
                                }

                                // This scan does not store apps that lack the INTERNET request.
                                if(!granted) {
                                    continue;
                                }

                                String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "unknown").toString();
                                // Stored with id 1, the label, the package name and the uid; the
                                // uid is what the iptables commands later match on.
                                App app = new App(1, applicationName, ai.packageName, ai.uid);

                                mDatabase.createApp(app);
                            } catch (PackageManager.NameNotFoundException ex) {
                                ex.printStackTrace();

                            }

                        }

                        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences( context ).edit();

                        mEditor.putBoolean( KEY_PREF_FIRST_LAUNCH, false );
                        // commit writes synchronously, but this runs on the background thread, so
                        // the UI does not wait on it.
                        mEditor.commit();
                    }

                    //instance from our databse class
                    mDatabase = new IptablesDatabase( context );

                    //get data into the incoming array
                    mData = mDatabase.getAllApp();

                    //close database
                    mDatabase.close();

                    //buildData method
                    appList = buildData();
                    break;
                case ASYN_IPTABLES:
                    //information from database by uid
                    Rule storedRule = mDatabase.getRuleByUid(mParent.getUid());

                    // With a stored rule, the command for each old bit is run with false, then the
                    // row is updated, then the command for each new bit is run with true. For
                    // example, old 0x200 and new 4 give run(false, ..., 1, "DROP") followed by
                    // run(true, ..., 4, "DROP").
                    if ( storedRule != null )
                    {
                        //remove old iptables command
                        if((storedRule.getRule() & 2) != 0)
                            cmd.run(false, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 4, "ACCEPT");
                        if((storedRule.getRule() & 4) != 0)
                            cmd.run(false, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 4, "DROP");
                        if((storedRule.getRule() & 0x200) != 0)
                            cmd.run(false, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 1, "DROP");
                        if((storedRule.getRule() & 8) != 0)
                            cmd.run(false, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 2, "DROP");
                        if((storedRule.getRule() & 0x100) != 0)
                            cmd.run(false, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 3, "DROP");

                        //update
                        mDatabase.updateRule(new Rule(storedRule.getId(), storedRule.getAppUid(), mRule));

                        //load iptables command
                        if((mRule & 2) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 4, "ACCEPT");
                        if((mRule & 4) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 4, "DROP");
                        if((mRule & 0x200) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 1, "DROP");
                        if((mRule & 8) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 2, "DROP");
                        if((mRule & 0x100) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 3, "DROP");

                    }
                    else
                    {
                        //insert
                        mDatabase.createRule(new Rule(1, mParent.getUid(), mRule));

                        //iptables command
                        if((mRule & 2) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 4, "ACCEPT");
                        if((mRule & 4) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 4, "DROP");
                        if((mRule & 0x200) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 1, "DROP");
                        if((mRule & 8) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 2, "DROP");
                        if((mRule & 0x100) != 0)
                            cmd.run(true, "OUTPUT", "-m owner --uid-owner " + mParent.getUid(), 3, "DROP");
                    }
                    break;

                    case ASYN_LOAD_SET_APP:
                        // The same steps as the full load, but using the apps returned by
                        // getSetApp.
                        mDatabase = new IptablesDatabase( context );
                        //show only app to set up
                        mData = mDatabase.getSetApp();

                        //close database
                        mDatabase.close();

                        //buildData method
                        appList = buildData();
                    break;
                case ASYN_SEARCH_APP:
                    mDatabase = new IptablesDatabase( context );
                    // The text submitted in the search box goes to searchApp, and buildData keeps
                    // the order of its result.
                    mData = mDatabase.searchApp(querystring);

                    //close database
                    mDatabase.close();

                    //buildData method
                    appList = buildData();
                    break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate (Void... values)
        {
            super.onProgressUpdate (values);
        }

        @Override
        protected void onPostExecute (Void result)
        {
            // Runs on the main thread. The list built in the background is shown and the dialog is
            // dismissed; an ASYN_IPTABLES task does not touch appList, so it shows the list left
            // by the last load again.
            super.onPostExecute (result);

            //load App method
            loadApp ( appList );

            if (progressDialog.isShowing ())
            {
                progressDialog.dismiss ();
            }
        }
    }

    /**
     * Takes its groups from the parents field: one group per app, and one child row per group
     * holding the rule checkboxes.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter
    {

        private LayoutInflater inflater;

        public MyExpandableListAdapter ()
        {
            //Create Layout Inflator
            inflater = LayoutInflater.from(mContext);
        }

        //Child classes
        @Override
        public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // Declared final so the click listeners created below can update this app's mark.
            final Parent parent_ = parents.get ( groupPosition );
            Child child = parent_.getChildren ().get ( childPosition );

            // Inflate item layout

            if ( convertView == null )
            {
                // A recycled row is reused as it is. Every checkbox state and listener below is
                // set again on each bind, so nothing carries over from the app the row showed
                // before.
                convertView = inflater.inflate ( R.layout.item, parent, false );
            }
            final CheckBox block_all;
            final CheckBox allow_all;
            final CheckBox disableWifi;
            final CheckBox disableMobile;

            //refernce database class
            Rule storedRule = mDatabase.getRuleByUid( parent_.getUid() );

            //value of the CheckBox
            if (storedRule != null)
            {

                // The stored bits go into the shared rule field, which the click handlers below
                // overwrite before they start a task.
                rule = storedRule.getRule();
            }
            else
            {
                rule = 0;
            }

            allow_all = convertView.findViewById ( R.id.allow_all );
            // The bits set the boxes: 2 checks allow_all; 0x200 or 4 checks disableWifi; 8 or 4
            // checks disableMobile; 4 checks block_all. For example, rule 4 checks the last three
            // boxes and rule 8 checks only disableMobile.
            allow_all.setChecked((rule & 2) != 0);

            disableWifi = convertView.findViewById ( R.id.disable_wifi );
            disableWifi.setChecked((rule & 0x200) != 0 || (rule & 4) != 0);

            disableMobile = convertView.findViewById ( R.id.disable_mobile );
            disableMobile.setChecked((rule & 8) != 0 || (rule & 4) != 0);

            block_all = convertView.findViewById ( R.id.block_all );
            block_all.setChecked((rule & 4) != 0);

            //CheckBox : allow_all (onClick)
            allow_all.setOnClickListener ( new View.OnClickListener ()
            {

                @Override
                public void onClick (View arg0)
                {
                    // Turning allow_all on clears the other three boxes and sets the rule to
                    // exactly 2; turning it off sets 0.
                    if ( allow_all.isChecked () )
                    {
                        disableMobile.setChecked ( false );
                        disableWifi.setChecked ( false );
                        block_all.setChecked ( false );
                        rule = 0;
                        rule |= 2;
                    }
                    else
                    {
                        rule = 0;
                    }

                    // The task saves the rule and runs the commands in the background, while the
                    // mark and the list are refreshed at once on the main thread.
                    new MyAsyncTask( MainActivity.this, parent_, rule, ASYN_IPTABLES ).execute();

                    // Bit 2 is not part of this test, so choosing allow_all clears the mark.
                    if ( (rule & 4 ) != 0 ||
                            (rule & 0x200 ) != 0 ||
                            (rule & 8 ) != 0 ||
                            (rule & 0x100 ) != 0  )
                    {
                        parent_.setChecked(true);
                    }
                    else
                    {
                        parent_.setChecked(false);
                    }


                    ((MyExpandableListAdapter)mListView.getExpandableListAdapter()).notifyDataSetChanged();

                }
            } );

            //CheckBox : block_all (onClick)
            block_all.setOnClickListener ( new View.OnClickListener ()
            {

                @Override
                public void onClick (View arg0)
                {
                    // Turning block_all on checks both network boxes, clears allow_all and sets
                    // the rule to exactly 4; turning it off clears all the boxes and sets 0.
                    if ( block_all.isChecked () )
                    {
                        disableMobile.setChecked ( true );
                        disableWifi.setChecked ( true );
                        allow_all.setChecked ( false );
                        rule = 0;
                        rule |= 4;

                        parent_.setChecked(true);
                    }
                    else
                    {
                        disableMobile.setChecked ( false );
                        disableWifi.setChecked ( false );
                        allow_all.setChecked ( false );
                        rule = 0;
                    }

                    new MyAsyncTask( MainActivity.this, parent_, rule, ASYN_IPTABLES ).execute();

                    if ( (rule & 4 ) != 0 ||
                            (rule & 0x200 ) != 0 ||
                            (rule & 8 ) != 0 ||
                            (rule & 0x100 ) != 0  )
                    {
                        parent_.setChecked(true);
                    }
                    else
                    {
                        parent_.setChecked(false);
                    }


                    ((MyExpandableListAdapter)mListView.getExpandableListAdapter()).notifyDataSetChanged();
                }
            } );

            //CheckBox : disableWifi (onClick)
            disableWifi.setOnClickListener ( new View.OnClickListener ()
            {

                @Override
                public void onClick (View arg0)
                {
                    // The rule is rebuilt from the two network boxes: wifi gives 0x200, mobile
                    // adds 8, and both together replace the sum with 4. For example, wifi on with
                    // mobile on gives 0x208, then 4, and block_all is checked; wifi off with
                    // mobile on gives 8 and block_all is cleared.
                    rule = 0;
                    if ( disableWifi.isChecked () )
                    {
                        allow_all.setChecked ( false );

                        if ( disableMobile.isChecked () )
                        {
                            block_all.setChecked ( true );
                        }
                        rule |= 0x200;
                    }
                    else
                    {
                        block_all.setChecked ( false );
                    }
                    if ( disableMobile.isChecked () )
                    {
                        rule |= 8;
                    }
                    if ( disableMobile.isChecked () && disableWifi.isChecked () )
                    {
                        rule = 4;
                    }

                    new MyAsyncTask( MainActivity.this, parent_, rule, ASYN_IPTABLES ).execute();

                    if ( (rule & 4 ) != 0 ||
                            (rule & 0x200 ) != 0 ||
                            (rule & 8 ) != 0 ||
                            (rule & 0x100 ) != 0  )
                    {
                        parent_.setChecked(true);
                    }
                    else
                    {
                        parent_.setChecked(false);
                    }


                    ((MyExpandableListAdapter)mListView.getExpandableListAdapter()).notifyDataSetChanged();
                }
            } );

            //CheckBox : disableMobile (onClick)
            disableMobile.setOnClickListener ( new View.OnClickListener ()
            {

                @Override
                public void onClick (View arg0)
                {
                    // Mirrors the wifi handler with the two boxes swapped, so the result is 8,
                    // 0x200 or 4, or 0 when both boxes are off.
                    rule = 0;
                    if ( disableMobile.isChecked () )
                    {
                        allow_all.setChecked ( false );

                        if ( disableWifi.isChecked () )
                        {
                            block_all.setChecked ( true );
                        }
                        rule |= 8;
                    }
                    else
                    {
                        block_all.setChecked ( false );
                    }
                    if ( disableWifi.isChecked () )
                    {
                        rule |= 0x200;
                    }
                    if ( disableMobile.isChecked () && disableWifi.isChecked () )
                    {
                        rule = 4;
                    }

                    new MyAsyncTask( MainActivity.this, parent_, rule, ASYN_IPTABLES ).execute();

                    if ( (rule & 4 ) != 0 ||
                            (rule & 0x200 ) != 0 ||
                            (rule & 8 ) != 0 ||
                            (rule & 0x100 ) != 0  )
                    {
                        parent_.setChecked(true);
                    }
                    else
                    {
                        parent_.setChecked(false);
                    }


                    ((MyExpandableListAdapter)mListView.getExpandableListAdapter()).notifyDataSetChanged();
                }
            } );


            return convertView;
        }
        @Override
        public Object getChild (int groupPosition, int childPosition)
        {
            //return Item in the position we clicked
            return parents.get ( groupPosition ).getChildren ().get ( childPosition );
        }

        @Override
        public long getChildId (int groupPosition, int childPosition)
        {
            if ( lastChildPosition != childPosition )
            {
                lastChildPosition = childPosition;
            }

            // The child id is its position. lastChildPosition just records the last position asked
            // for.
            return childPosition;

        }

        @Override
        public int getChildrenCount (int groupPosition)
        {
            //Count number of Item in the childlist
            int size = 0;
            // A null children list counts as zero rows; buildData gives every parent one child.
            if ( parents.get ( groupPosition ).getChildren () != null )
            {
                size = parents.get ( groupPosition ).getChildren ().size ();
            }

            return size;
        }

        //parent class
        @Override
        public Object getGroup (int groupPosition)
        {
            //Return item from the Position we clicked
            return parents.get ( groupPosition );
        }

        @Override
        public int getGroupCount ()
        {
            //Count all the items in the parent List
            return parents.size ();
        }

        @Override
        public long getGroupId (int groupPosition)
        {
            // The group id is the app's uid, so the ids stay stable when the list changes.
            // lastGroupPosition keeps the last position asked for, with 0 stored as -1.
            lastGroupPosition = groupPosition;

            if ( lastGroupPosition == 0 )
            {
                lastGroupPosition = -1;
            }

            return parents.get ( groupPosition ).getUid ();
        }

        @Override
        public void notifyDataSetChanged ()
        {
            // Refresh List rows
            super.notifyDataSetChanged ();
        }

        @Override
        public boolean isEmpty ()
        {
            // A null parents field, as before the first load, counts as empty.
            return ( ( parents == null ) || parents.isEmpty () );
        }

        @Override
        public boolean isChildSelectable (int arg0, int arg1)
        {
            return true;

        }

        /**
         * Backed by getGroupId returning the uid, so the list can keep expanded groups tied to the
         * same apps across reloads.
         */
        @Override
        public boolean hasStableIds ()
        {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled ()
        {
            // if return fales nothing in the list can be selected
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final Parent parent_ = parents.get ( groupPosition );

            // Inflate row_item layout
            if ( convertView == null )
            {
                convertView = inflater.inflate ( R.layout.row_item, parent, false );
            }

            //UID View
            TextView uid = convertView.findViewById( R.id.uid );
            // The uid is turned into text by concatenation, because setText with a bare int would
            // treat it as a resource id.
            uid.setText("" + parent_.getUid());

            TextView textView = convertView.findViewById( R.id.name );
            textView.setText(parent_.getName());

            //Package View
            TextView packet = convertView.findViewById( R.id.packet );
            packet.setText(parent_.getPkgName());

            // Image View
            ImageView image = convertView.findViewById ( R.id.image_app );
            try
            {
                PackageManager manager = mContext.getPackageManager();
                // The icon is looked up by package name on each bind; if the package is gone, the
                // exception is logged and the row is still returned.
                Drawable icon = manager.getApplicationIcon ( parent_.getPkgName() );
                image.setImageDrawable ( icon );
            }
            catch ( PackageManager.NameNotFoundException ex )
            {
                ex.printStackTrace();
            }

            //right check image
            ImageView rightcheck = convertView.findViewById ( R.id.mark );
            // The mark follows the flag set by buildData or by a click: unset shows rightcheck,
            // set shows button_check.
            if (parent_.isChecked() == false)
            {
                rightcheck.setImageDrawable ( getResources().getDrawable ( R.drawable.rightcheck ) );
            }
            else
            {
                rightcheck.setImageDrawable ( getResources().getDrawable ( R.drawable.button_check ) );
            }

            return convertView;
        }
    }
}
