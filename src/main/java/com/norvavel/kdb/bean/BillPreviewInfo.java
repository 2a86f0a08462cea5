/*
 * Holds paths to a bill preview as a PDF and as an image, plus a file info string.
 */
package com.norvavel.kdb.bean;

public class BillPreviewInfo {
    public String pdf_path;
    public String image_path;
    public String file_info;
}
