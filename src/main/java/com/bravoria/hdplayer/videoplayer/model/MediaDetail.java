/*
 * Plain holder for a media file's path, size in bytes and name.
 */
package com.bravoria.hdplayer.videoplayer.model;

public final class MediaDetail {


    public String path;

    public long sizeBytes;

    public String name;




}
