/*
 * Settings holder for the app: several strings, a page count, a boolean flag, Clipboard and Theme
 * objects, and lists of DrillType and PlaybookType. Scalar and object fields are plain get/set
 * pairs, while the two lists are kept as internal copies whose getters never return null.
 */
package com.welnetec.BPP.V2.model;

import java.util.ArrayList;
import java.util.List;

public class AppStructure {

    String appName;
    String emailRegUrl;
    String contactUrl;
    String upgradeToProSubTitle;
    int numberOfProTourPages;

    Clipboard clipboard;
    List<DrillType> drillTypes;
    List<PlaybookType> playbookTypes;
    Theme theme;

    boolean loadPlayTypesRemotely;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setEmailRegUrl(String emailRegUrl) {
        this.emailRegUrl = emailRegUrl;
    }

    public String getEmailRegUrl() {
        return this.emailRegUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public String getContactUrl() {
        return this.contactUrl;
    }

    public void setLoadPlayTypesRemotely(boolean loadPlayTypesRemotely) {
        this.loadPlayTypesRemotely = loadPlayTypesRemotely;
    }

    public void setUpgradeToProSubTitle(String upgradeToProSubTitle) {
        this.upgradeToProSubTitle = upgradeToProSubTitle;
    }

    public String getUpgradeToProSubTitle() {
        return this.upgradeToProSubTitle;
    }

    public boolean isLoadPlayTypesRemotely() {
        return this.loadPlayTypesRemotely;
    }

    public void setNumberOfProTourPages(int numberOfProTourPages) {
        this.numberOfProTourPages = numberOfProTourPages;
    }

    public int getNumberOfProTourPages() {
        return this.numberOfProTourPages;
    }

    /**
     * Before setDrillTypes is first called, this returns a fresh empty list each time, so
     * additions to it are lost; afterwards it returns the internal list itself, which later
     * setDrillTypes calls refill.
     */
    public List<DrillType> getDrillTypes() {
        return drillTypes == null ? new ArrayList<DrillType>() : drillTypes;
    }

    /**
     * Copies the contents of data into one internal list that is reused across calls, so later
     * changes to data are not seen; a null data throws from addAll.
     */
    public void setDrillTypes(List<DrillType> data) {
        if (drillTypes == null) drillTypes = new ArrayList<>();
        drillTypes.clear();
        drillTypes.addAll(data);
    }

    /**
     * Same rule as getDrillTypes: a fresh empty list until the first set, then the live internal
     * list.
     */
    public List<PlaybookType> getPlaybookTypes() {
        return playbookTypes == null ? new ArrayList<PlaybookType>() : playbookTypes;
    }

    public void setPlaybookTypes(List<PlaybookType> data) {
        if (playbookTypes == null) playbookTypes = new ArrayList<>();
        playbookTypes.clear();
        playbookTypes.addAll(data);
    }

    public void setClipboard(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public Clipboard getClipboard() {
        return this.clipboard;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public Theme getTheme() {
        return this.theme;
    }

}
