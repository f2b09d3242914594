/*
 * Plain holder of four public string fields.
 */
package com.bravoria.hdplayer.videoplayer.model;

public final class MediaMeta {

    public String first;

    public String second;

    public String third;

    public String fourth;
}
