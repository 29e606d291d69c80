/*
 * Acts as the app-wide Application object. On start it sets up crash reporting, the Parse backend
 * and its default access rules, opens the local SQLite database through a DAO session, and builds
 * an AppStructure model from a plist. Other code reaches this object through getSharedApplication,
 * then gets DAOs and the AppStructure from lazy getters. Those getters reopen the database or
 * reparse the plist whenever the cached value is still null. The plist is copied from assets into
 * internal storage only when no copy exists there, and it is always read from internal storage
 * afterwards.
 */
package com.welnetec.BPP.V2;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.crashlytics.android.Crashlytics;
import com.welnetec.BPP.V2.db.DaoMaster;
import com.welnetec.BPP.V2.db.DaoSession;
import com.welnetec.BPP.V2.db.DrillDao;
import com.welnetec.BPP.V2.db.PracticePlanDao;
import com.welnetec.BPP.V2.model.AppStructure;
import com.welnetec.BPP.V2.model.Clipboard;
import com.welnetec.BPP.V2.model.DrillType;
import com.welnetec.BPP.V2.model.PlaybookType;
import com.welnetec.BPP.V2.model.Theme;
import com.welnetec.BPP.V2.utils.FileUtils;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Blueprint extends Application {

	/**
	 * These DAO fields are filled in by openDB. They stay null if opening throws, and the DAO
	 * getters treat null as the signal to try openDB again.
	 */
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private DrillDao drillDao;
	private PracticePlanDao practicePlanDao;
	private AppStructure appStructure;

    /**
     * One parser and handler pair is kept for the object's lifetime, so every setupAppStructure
     * call, including lazy retries, reuses it.
     */
    PListXMLParser parser = new PListXMLParser();
    PListXMLHandler handler = new PListXMLHandler();

    public String aryDrillText;

    private SQLiteDatabase db;

    public ParseObject tempParseObject = null;

	// Singleton instance of the application
	static Blueprint _instance = null;

	/**
	 * Returns null until onCreate has run and again after onTerminate, so callers get a usable
	 * instance only while the application is alive.
	 */
	public static Blueprint getSharedApplication() {
		return _instance;
	}

    /**
     * Builds the model on first use if onCreate's attempt left it null, for example when the asset
     * copy failed. Each later call returns the same cached object.
     */
    public AppStructure getAppStructure(){
        if(appStructure == null){
            setupAppStructure();
        }
        return appStructure;
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // Set up Crashlytics
        Crashlytics crashlyticsKit = new Crashlytics();
        // Initialize Fabric with Crashlytics.
        Fabric.with(this, crashlyticsKit);

        // Keep this accessible as a singleton
        _instance = this;

        // The server address comes from a string resource, and the local datastore is enabled so
        // Parse objects can be pinned on the device.
        Parse.initialize(new Parse.Configuration.Builder(this)
                        .applicationId("YOUR_PARSE_APPLICATION_ID")
                        .clientKey("YOUR_PARSE_CLIENT_KEY")
                        .server(getString(R.string.parse_serverurl))
                        .enableLocalDataStore()
                        .build()

        );
        // With automatic users on, Parse supplies an anonymous current user when nobody has signed
        // in.
        ParseUser.enableAutomaticUser();
        ParseACL defaultACL = new ParseACL();
        // Enable public read access by default.
        defaultACL.setPublicReadAccess(true);
        // Every new Parse object gets public read access by default. The true flag also grants
        // access to the current user.
        ParseACL.setDefaultACL(defaultACL, true);
        // Subscribes this device's installation to the "global" push channel and saves it without
        // blocking startup.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", Arrays.asList("global"));
        installation.saveInBackground();

        // set the app structure from the plist
        openDB();
        // Builds the model eagerly so that getAppStructure normally returns at once.
        setupAppStructure();
	}

    /**
     * Opens "bpp.sqlite" and derives the session and both DAOs from the same writable connection.
     * If createDataBase throws IOException, the trace is printed and every DAO field stays null.
     */
    private void openDB(){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
                "bpp.sqlite", null);

        try {
            // Runs before getWritableDatabase, so the database is prepared before the connection
            // is opened.
            helper.createDataBase();
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
            drillDao = daoSession.getDrillDao();
            practicePlanDao = daoSession.getPracticePlanDao();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

	/**
	 * @return The DAO object for access to the drills in the SQLite database
	 */
	public DrillDao getDrillDao() {
        // Opens the database lazily. This covers access before onCreate finished and the retry
        // after a failed open.
        if(drillDao == null){
            openDB();
        }
		return drillDao;
	}

    public PracticePlanDao getPracticePlanDao() {
        if(practicePlanDao == null){
            openDB();
        }
        return practicePlanDao;
    }

	// Set up the entire app based on the app structure plist,
	// copying it from the assets first if it's not in internal storage yet
	private void setupAppStructure() {

		// The file path under getFilesDir is private to the app.
		String plistFile = this.getFilesDir().getPath() + File.separator + "AppStructure.plist";
        boolean fileExist = FileUtils.isFileExist(plistFile);
        // Copies the bundled asset only when no internal copy exists, so an existing internal file
        // is never overwritten.
        if(!fileExist){
            boolean isFileCopied = FileUtils.copyFileFromAssetToInternalStorage(this, "AppStructure.plist", "AppStructure.plist");

            // On a failed copy the method returns before any parsing, leaving appStructure unset
            // for a later retry.
            if(!isFileCopied){
                LogUtil.e("Failed to copy AppStructure file to internal storage");
                return;
            }
        }
        StringBuilder xmlText = FileUtils.readFile(this.getFilesDir().getPath() + File.separator + "AppStructure.plist", "utf-8");
        String xml = xmlText.toString();

        parser.setHandler(handler);
        // setHandler runs again before each parse so the handler's plist reflects this run.
        parser.parse(xml);
        PList pList = ((PListXMLHandler) parser.getHandler()).getPlist();

        appStructure = new AppStructure();

        // The root must be a dictionary. Every key read below is looked up on it directly, with no
        // check for a missing entry.
        Dict root = (Dict) pList.getRootElement();

        String appName = root.getConfiguration("AppName").getValue();
        appStructure.setAppName(appName);

        String emailUrl = root.getConfiguration("emailRegUrl").getValue();
        appStructure.setEmailRegUrl(emailUrl);

        String contactUrl =  root.getConfiguration("contactUrl").getValue();
        appStructure.setContactUrl(contactUrl);

        // This is read as a plist integer rather than a string, unlike the preceding settings.
        Integer numberOfProTourPages = root.getConfigurationInteger("numberOfProTourPages").getValue();
        appStructure.setNumberOfProTourPages(numberOfProTourPages);

        // Remote loading is always switched off and the subtitle is null, whatever the plist
        // contains.
        boolean isLoadendRemotely = false;
        String upgradeToProSubTitle = null;
        appStructure.setLoadPlayTypesRemotely(isLoadendRemotely);
        appStructure.setUpgradeToProSubTitle(upgradeToProSubTitle);

        Array drillTypeArray = root.getConfigurationArray("DrillTypes");
        List<DrillType> drillTypes = new ArrayList<DrillType>();
        // Builds one DrillType per dictionary in the DrillTypes array, in plist order.
        for(int i=0; i<drillTypeArray.size(); i++){
            Dict item = (Dict)drillTypeArray.get(i);
            String code = item.getConfiguration("code").getValue();
            String icon = item.getConfiguration("icon").getValue();
            String title = item.getConfiguration("title").getValue();
            String productId = item.getConfiguration("productId").getValue();
            String unlockText = item.getConfiguration("unlockText").getValue();
            String unlockIcon = item.getConfiguration("unlockIcon").getValue();
            DrillType drillType = new DrillType();
            drillType.setCode(code);
            drillType.setUnlockImage("");
            drillType.setIcon(icon);
            drillType.setTitle(title);
            drillType.setProductId(productId);
            drillType.setUnlockText(unlockText);
            drillType.setUnlockIcon(unlockIcon);
            drillTypes.add(drillType);
        }
        appStructure.setDrillTypes(drillTypes);

        List<PlaybookType> playbookTypes = new ArrayList<PlaybookType>();
        Array playbookArray = root.getConfigurationArray("PlaybookTypes");

        // Builds one PlaybookType per entry in plist order. Each is fully populated before the
        // filter below decides whether to keep it.
        for(int i=0; i < playbookArray.size(); i++){
            Dict item = (Dict)playbookArray.get(i);
            String name = item.getConfiguration("name").getValue();
            String icon = item.getConfiguration("icon").getValue();
            String unlockIcon = item.getConfiguration("unlockIcon").getValue();
            String productId = item.getConfiguration("productId").getValue();
            String unLockText = item.getConfiguration("unlockText").getValue();

            // place holder for total number of plays
            int totalNumberOfPlays = 0;
            PlaybookType playbookType = new PlaybookType();
            playbookType.setName(name);
            playbookType.setIcon(icon);
            playbookType.setUnlockIcon(unlockIcon);
            playbookType.setUnlockText(unLockText);
            playbookType.setProductId(productId);
            playbookType.setTotalNumberOfPlays(totalNumberOfPlays);

            // An entry whose name is exactly "Situational Defense" is built but left out of the
            // list. Every other name is kept.
            if(!name.equals("Situational Defense")){
                playbookTypes.add(playbookType);
            }
        }
        appStructure.setPlaybookTypes(playbookTypes);

        // The clipboard dictionary supplies two variants, A and B, each with a background and a
        // thumbnail value.
        Dict clipboard = (Dict)root.getConfigurationObject("Clipboard");
        String backgroundA = clipboard.getConfiguration("A-Background").getValue();
        String thumbA = clipboard.getConfiguration("A-Thumb").getValue();

        String backgroundB = clipboard.getConfiguration("B-Background").getValue();
        String thumbB = clipboard.getConfiguration("B-Thumb").getValue();

        Clipboard clip = new Clipboard();
        clip.setA_Background(backgroundA);
        clip.setA_Thumb(thumbA);
        clip.setB_Background(backgroundB);
        clip.setB_Thumb(thumbB);

        appStructure.setClipboard(clip);

        Dict theme = (Dict)root.getConfigurationObject("Theme");

        Dict pageControlDotDict = (Dict)theme.getConfigurationObject("PageControlDotColor");
        int rPageControlDotColor = pageControlDotDict.getConfigurationInteger("red").getValue();
        int gPageControlDotColor = pageControlDotDict.getConfigurationInteger("green").getValue();
        int bPageControlDotColor = pageControlDotDict.getConfigurationInteger("blue").getValue();
        // Color.rgb packs the three channels into an opaque ARGB int. For example, red 255, green
        // 128 and blue 0 give 0xFFFF8000.
        int clrPageControlDot = Color.rgb(rPageControlDotColor, gPageControlDotColor, bPageControlDotColor);

        Dict navBar = (Dict)theme.getConfigurationObject("NavBarBgColor");
        int rNavBar = navBar.getConfigurationInteger("red").getValue();
        int gNavBar = navBar.getConfigurationInteger("green").getValue();
        int bNavBar = navBar.getConfigurationInteger("blue").getValue();
        int clrNavBarBg = Color.rgb(rNavBar, gNavBar, bNavBar);

        Dict unlockButton = (Dict)theme.getConfigurationObject("UnlockButtonBgColor");
        int rUnlockButton = unlockButton.getConfigurationInteger("red").getValue();
        int gUnlockButton = unlockButton.getConfigurationInteger("green").getValue();
        int bUnlockButton = unlockButton.getConfigurationInteger("blue").getValue();
        int clrUnlockButtonBg = Color.rgb(rUnlockButton, gUnlockButton, bUnlockButton);

        Dict tabBar = (Dict)theme.getConfigurationObject("TabBarBgColor");
        int rTabBar = tabBar.getConfigurationInteger("red").getValue();
        int gTabBar = tabBar.getConfigurationInteger("green").getValue();
        int bTabBar = tabBar.getConfigurationInteger("blue").getValue();
        int clrTabBarBg = Color.rgb(rTabBar, gTabBar, bTabBar);

        // The four colors all follow the same red/green/blue dictionary pattern under Theme.
        Theme colorTheme = new Theme();
        colorTheme.setClrPageControlDot(clrPageControlDot);
        colorTheme.setClrNavBarBg(clrNavBarBg);
        colorTheme.setClrTabBarBg(clrTabBarBg);
        colorTheme.setClrUnlockButtonBg(clrUnlockButtonBg);

        appStructure.setTheme(colorTheme);

	}

	@Override
	public void onTerminate() {
		// Clears the singleton so that getSharedApplication no longer returns this instance.
		super.onTerminate();
		// perform any final cleanup before an application is destroyed
		_instance = null;

	}

}
