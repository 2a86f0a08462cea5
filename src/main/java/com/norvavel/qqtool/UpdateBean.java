/*
 * Holds one entry of the version file: version number, download link, must-update flag and update
 * notes, all as strings.
 */
package com.norvavel.qqtool;

/**
 * One entry of the version file.
 */
public class UpdateBean {
    private String versionNum;
    private String downloadUrl;
    /**
     * mustUpdate is a string, so whatever reads it must compare text, not a boolean.
     */
    private String mustUpdate;
    private String updateContent;

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
