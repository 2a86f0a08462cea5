/*
 * Describes one entry on the settlement home screen: which function it is, its title, body text,
 * action label and icon, plus a flag for the action button.
 */
package com.norvavel.sxt.bean;

/**
 * One opened function of the settlement home: funcid 0 is settlement, 2 is receipts; currentType 1
 * highlights the action button.
 */
public class SXTHomeResponse {
    /**
     * Matched as an int against the codes listed on the class; other values have no meaning given
     * here.
     */
    private int funcid;
    private String title;
    private String content;
    private String typeTitle;
    private String icon;
    /**
     * Defaults to 0 when the field is never set, so the button stays unhighlighted, since only 1
     * highlights it.
     */
    private int currentType;

    public int getFuncid() {
        return funcid;
    }

    public void setFuncid(int funcid) {
        this.funcid = funcid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCurrentType() {
        return currentType;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }
}
