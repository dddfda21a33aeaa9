/*
 * Download request for an app update, adding the display text, destination file, a separate
 * notification id, a state string and an optional progress listener. DownloadHelper fills these
 * fields before enqueueing the request and reads them in its callbacks.
 */
package ir.velvotia.tv3.AppUpdate;

import com.coolerfall.download.DownloadRequest;

public class DownloadItem extends DownloadRequest {
    private String destinationUri;
    private String name;
    private String packageName;
    private String desc;
    /**
     * DownloadHelper sets this to the same value as the base request's download id and uses it as
     * the notification id.
     */
    private int id;
    private int progress;
    /**
     * DownloadHelper writes "inProgress" when the transfer starts and "downloaded" on success.
     */
    private String state;
    /**
     * Nullable; DownloadHelper checks it before each call.
     */
    public DownloadChangeListener listener;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDestinationUri() {
        return destinationUri;
    }

    public void setDestinationUri(String destinationUri) {
        this.destinationUri = destinationUri;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
