/*
 * Describes one drill type through seven strings: code, title, icon, productId, and unlock image,
 * text and icon. It only stores values: every field starts as null, and each setter overwrites one
 * field without checks.
 */
package com.welnetec.BPP.V2.model;

public class DrillType {

    String code;
    String icon;
    String unlockImage;
    String title;
    String productId;
    String unlockText;
    String unlockIcon;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setUnlockImage(String unlockImage) {
        this.unlockImage = unlockImage;
    }

    public String getUnlockImage() {
        return this.unlockImage;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * The parameter is called name, but the value is stored in title and read back by getTitle.
     */
    public void setTitle(String name) {
        this.title = name;
    }

    public String getTitle() {
        return this.title;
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

    public void setUnlockIcon(String unlockIcon) {
        this.unlockIcon = unlockIcon;
    }

    public String getUnlockIcon() {
        return this.unlockIcon;
    }

}
