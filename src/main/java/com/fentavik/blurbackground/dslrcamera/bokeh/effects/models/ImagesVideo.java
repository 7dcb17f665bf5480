/*
 * Holds one image's id, file path and bucket. Only the path can be read from outside, and
 * isSelected is a public flag that screens set directly.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.models;

/**
 * One image of a bucket, listed by GalleryActivity.
 */
public class ImagesVideo {
    private String imageId;
    private String imagePath;
    private String bucketId;
    private String bucketName;
    public boolean isSelected;

    public ImagesVideo(String imageId, String imagePath, String bucketId, String bucketName, boolean isSelected) {
        this.imageId = imageId;
        this.imagePath = imagePath;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.isSelected = isSelected;
    }

    /**
     * MyWorkActivity passes this path on as the "uri" extra.
     */
    public String getImagePath() {
        return imagePath;
    }
}
