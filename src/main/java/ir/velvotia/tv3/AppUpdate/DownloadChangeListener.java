/*
 * Callback for a download's throttled byte progress and its completion.
 */
package ir.velvotia.tv3.AppUpdate;

public interface DownloadChangeListener {
    void onChange(int downloaded, int total);
    void onDownloaded();

}
