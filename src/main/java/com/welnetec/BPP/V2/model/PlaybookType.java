/*
 * Describes one playbook type through five strings (icon, name, productId, unlockText, unlockIcon)
 * and an int totalNumberOfPlays. It has plain get/set pairs with no checks; strings start null and
 * the count starts at 0 until set.
 */
package com.welnetec.BPP.V2.model;

public class PlaybookType {

    String icon;
    String name;
    String productId;
    String unlockText;
    String unlockIcon;
    /**
     * No range check here: any int, including a negative one, is stored as given.
     */
    int totalNumberOfPlays;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setUnlockIcon(String unlockIcon) {
        this.unlockIcon = unlockIcon;
    }

    public String getUnlockIcon() {
        return this.unlockIcon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setUnlockText(String unlockText) {
        this.unlockText = unlockText;
    }

    public String getUnlockText() {
        return this.unlockText;
    }

    public void setTotalNumberOfPlays(int totalNumberOfPlays) {
        this.totalNumberOfPlays = totalNumberOfPlays;
    }

    public int getTotalNumberOfPlays() {
        return this.totalNumberOfPlays;
    }

}
