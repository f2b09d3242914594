package com.bravoria.hdplayer.videoplayer.model;

import java.util.Date;

/**
 * One row of the lists: a video, a folder (bucket) or a date header.
 */
public class MediaItem {

    public String name;

    public String path;

    public Date date;

    public long size;

    public String resolution;

    public String mimeType;

    public String duration;

    public String bucketId;

    public String bucketName;

    public String folderPath;

    public int videoCount;

    public boolean hidden;

    public boolean selected;

    public boolean isHeader;

    public String headerTitle;
}
