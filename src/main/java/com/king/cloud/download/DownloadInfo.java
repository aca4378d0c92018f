/*
 * Plain record for one saved download row; DownloadManager fills it from a DownloadTask and
 * DownloadDao copies it to and from the table.
 */
package com.king.cloud.download;

class DownloadInfo {
    public String key;
    public String filePath;
    public int downloaded;
    /**
     * -1 means the total size is not known yet, the same convention DownloadTask.getTotalBytes
     * uses.
     */
    public int total = -1;

    public int state;
    public String headerValue;
    public String description;
    public int kind;
    public String label;
    public long createdAt;

    public DownloadInfo() {
    }

    @Override
    public String toString() {
        return "[" + this.key + " " + this.filePath + " " + this.state + " " + this.downloaded + " " + this.total + "  " + this.headerValue + "  " + this.description + " " + this.label + " " + this.createdAt + "]";
    }
}
