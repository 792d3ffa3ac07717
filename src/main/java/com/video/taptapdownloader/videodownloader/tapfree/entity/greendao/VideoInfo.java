/*
 * Holds one video's 26 stored fields and three in-memory flags, and moves them two ways. The
 * 26-argument constructor and the setters carry the stored fields, and chunks goes to and from a
 * text column through StringListConverter. Parcel round trips go through writeToParcel and the
 * Parcel constructor, which must read every field in the order it was written. clone copies every
 * field but gives the copy its own chunks list.
 */
package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

/**
 * A video found on a page and, once added, its download record (table VIDEO_INFO). It crosses the
 * download AIDL interface, so it is Parcelable; the parcel carries every field, the in-memory ones
 * (checked, startDownload, cancel) included. chunks, the HLS segment list, is stored as JSON so a
 * resumed download reuses it.
 */
@Entity
public class VideoInfo implements Parcelable, Cloneable {
    /**
     * With autoincrement, a null id lets the database pick a new row id on insert, and the ids of
     * deleted rows are not reused.
     */
    @Id(autoincrement = true)
    private Long id;
    private String url;
    private String fileName;
    private String type;
    private long size;
    private long duration;
    private String uri;
    private String path;
    private long allSize;
    private long downloadSize;
    private long downloadSizeNormal;
    private long downloadSpeedNormal;
    private long downloadSpeedPro;
    private int downloadProgress;
    private long downloadTime;
    private boolean isCopySuccess;
    private boolean isDoanloadSuccess;
    private boolean isDownloadFailed;
    private boolean isLocked;
    /**
     * columnType String means the database column holds StringListConverter's text output, not a
     * list, so queries can only match against that text.
     */
    @Convert(converter = StringListConverter.class, columnType = String.class)
    private List<String> chunks;
    private int totalChunks;
    private boolean chunked;
    private String webSite;
    private String chicun;
    private String sourcePageUrl;
    private String sourcePageTitle;
    /** Ticked in a list; not stored. */
    @Transient
    private boolean checked;
    /** Queued or running in the download service; not stored. */
    @Transient
    private boolean startDownload;
    /** Cancelled (the record is being removed); not stored. */
    @Transient
    private boolean cancel;

    /**
     * Takes the 26 stored fields in field order and none of the three transient flags, which stay
     * false.
     */
    public VideoInfo(Long id, String url, String fileName, String type, long size, long duration, String uri, String path, long allSize, long downloadSize, long downloadSizeNormal, long downloadSpeedNormal, long downloadSpeedPro, int downloadProgress, long downloadTime, boolean isCopySuccess, boolean isDoanloadSuccess, boolean isDownloadFailed, boolean isLocked, List<String> chunks, int totalChunks, boolean chunked, String webSite, String chicun, String sourcePageUrl, String sourcePageTitle) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.type = type;
        this.size = size;
        this.duration = duration;
        this.uri = uri;
        this.path = path;
        this.allSize = allSize;
        this.downloadSize = downloadSize;
        this.downloadSizeNormal = downloadSizeNormal;
        this.downloadSpeedNormal = downloadSpeedNormal;
        this.downloadSpeedPro = downloadSpeedPro;
        this.downloadProgress = downloadProgress;
        this.downloadTime = downloadTime;
        this.isCopySuccess = isCopySuccess;
        this.isDoanloadSuccess = isDoanloadSuccess;
        this.isDownloadFailed = isDownloadFailed;
        this.isLocked = isLocked;
        this.chunks = chunks;
        this.totalChunks = totalChunks;
        this.chunked = chunked;
        this.webSite = webSite;
        this.chicun = chicun;
        this.sourcePageUrl = sourcePageUrl;
        this.sourcePageTitle = sourcePageTitle;
    }

    /**
     * Leaves id null, every number 0 and every flag false until the setters fill them.
     */
    public VideoInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAllSize() {
        return this.allSize;
    }

    public void setAllSize(long allSize) {
        this.allSize = allSize;
    }

    public long getDownloadSize() {
        return this.downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadSizeNormal() {
        return this.downloadSizeNormal;
    }

    public void setDownloadSizeNormal(long downloadSizeNormal) {
        this.downloadSizeNormal = downloadSizeNormal;
    }

    public long getDownloadSpeedNormal() {
        return this.downloadSpeedNormal;
    }

    public void setDownloadSpeedNormal(long downloadSpeedNormal) {
        this.downloadSpeedNormal = downloadSpeedNormal;
    }

    public long getDownloadSpeedPro() {
        return this.downloadSpeedPro;
    }

    public void setDownloadSpeedPro(long downloadSpeedPro) {
        this.downloadSpeedPro = downloadSpeedPro;
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getDownloadTime() {
        return this.downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean getIsCopySuccess() {
        return this.isCopySuccess;
    }

    public void setIsCopySuccess(boolean isCopySuccess) {
        this.isCopySuccess = isCopySuccess;
    }

    public boolean getIsDoanloadSuccess() {
        return this.isDoanloadSuccess;
    }

    public void setIsDoanloadSuccess(boolean isDoanloadSuccess) {
        this.isDoanloadSuccess = isDoanloadSuccess;
    }

    public boolean getIsDownloadFailed() {
        return this.isDownloadFailed;
    }

    public void setIsDownloadFailed(boolean isDownloadFailed) {
        this.isDownloadFailed = isDownloadFailed;
    }

    public boolean getIsLocked() {
        return this.isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this object.
     */
    public List<String> getChunks() {
        return this.chunks;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setChunks(List<String> chunks) {
        this.chunks = chunks;
    }

    public int getTotalChunks() {
        return this.totalChunks;
    }

    public void setTotalChunks(int totalChunks) {
        this.totalChunks = totalChunks;
    }

    public boolean getChunked() {
        return this.chunked;
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    public String getWebSite() {
        return this.webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getChicun() {
        return this.chicun;
    }

    public void setChicun(String chicun) {
        this.chicun = chicun;
    }

    public String getSourcePageUrl() {
        return this.sourcePageUrl;
    }

    public void setSourcePageUrl(String sourcePageUrl) {
        this.sourcePageUrl = sourcePageUrl;
    }

    public String getSourcePageTitle() {
        return this.sourcePageTitle;
    }

    public void setSourcePageTitle(String sourcePageTitle) {
        this.sourcePageTitle = sourcePageTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isStartDownload() {
        return startDownload;
    }

    public void setStartDownload(boolean startDownload) {
        this.startDownload = startDownload;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * A copy with its own chunk list; the download service stores the copy as a new record.
     */
    @Override
    public VideoInfo clone() {
        // super.clone copies each field as it is; Strings and boxed Longs cannot change, so only
        // the mutable chunks list needs a fresh copy.
        try {
            VideoInfo copy = (VideoInfo) super.clone();
            if (chunks != null) {
                // Without this copy both objects would share one list, and adding a segment to one
                // would show up in the other.
                copy.chunks = new ArrayList<>(chunks);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone does not throw here; the
            // AssertionError marks a path that cannot be reached.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the fields in exactly writeToParcel's order; moving, adding or dropping one read
     * shifts every later value onto the wrong field.
     */
    protected VideoInfo(Parcel in) {
        // A 0 flag byte means the id was null and no long follows; with 1, the next long holds the
        // id, so flag 1 followed by 42 gives id 42.
        id = in.readByte() == 0 ? null : in.readLong();
        url = in.readString();
        fileName = in.readString();
        type = in.readString();
        size = in.readLong();
        duration = in.readLong();
        uri = in.readString();
        path = in.readString();
        allSize = in.readLong();
        downloadSize = in.readLong();
        downloadSizeNormal = in.readLong();
        downloadSpeedNormal = in.readLong();
        downloadSpeedPro = in.readLong();
        downloadProgress = in.readInt();
        downloadTime = in.readLong();
        // Each boolean travels as one byte, 1 for true and 0 for false.
        isCopySuccess = in.readByte() != 0;
        isDoanloadSuccess = in.readByte() != 0;
        isDownloadFailed = in.readByte() != 0;
        isLocked = in.readByte() != 0;
        // createStringArrayList returns null when writeStringList was given null, so a missing
        // list stays missing across the parcel.
        chunks = in.createStringArrayList();
        totalChunks = in.readInt();
        chunked = in.readByte() != 0;
        webSite = in.readString();
        chicun = in.readString();
        sourcePageUrl = in.readString();
        sourcePageTitle = in.readString();
        checked = in.readByte() != 0;
        startDownload = in.readByte() != 0;
        cancel = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte lets a null id survive, since writeLong cannot hold null.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // writeString accepts null and readString gives it back as null, so null text fields
        // survive the round trip.
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(type);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(uri);
        dest.writeString(path);
        dest.writeLong(allSize);
        dest.writeLong(downloadSize);
        dest.writeLong(downloadSizeNormal);
        dest.writeLong(downloadSpeedNormal);
        dest.writeLong(downloadSpeedPro);
        // downloadProgress is written as an int, so the reader must use readInt at the same spot;
        // readLong would also take bytes that belong to the next field.
        dest.writeInt(downloadProgress);
        dest.writeLong(downloadTime);
        dest.writeByte((byte) (isCopySuccess ? 1 : 0));
        dest.writeByte((byte) (isDoanloadSuccess ? 1 : 0));
        dest.writeByte((byte) (isDownloadFailed ? 1 : 0));
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeStringList(chunks);
        dest.writeInt(totalChunks);
        dest.writeByte((byte) (chunked ? 1 : 0));
        dest.writeString(webSite);
        dest.writeString(chicun);
        dest.writeString(sourcePageUrl);
        dest.writeString(sourcePageTitle);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (startDownload ? 1 : 0));
        // cancel is written last and read last; a new field must go after it in both methods.
        dest.writeByte((byte) (cancel ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR; createFromParcel hands the parcel to the protected
     * constructor, so all reading stays in one place.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            // Only sizes the array; its slots stay null until they are filled.
            return new VideoInfo[size];
        }
    };
}
