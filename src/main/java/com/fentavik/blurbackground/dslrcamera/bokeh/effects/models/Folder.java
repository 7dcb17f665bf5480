package com.fentavik.blurbackground.dslrcamera.bokeh.effects.models;

/**
 * One image bucket of the media store, shown by FolderActivity with its newest image as cover.
 */
public class Folder {
    private String bucketId;
    private String bucketName;
    private String imagePath;
    public boolean isSelected;

    public Folder(String bucketId, String bucketName, String imagePath, boolean isSelected) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketImagesName() {
        return bucketName;
    }

    public String getImagePath() {
        return imagePath;
    }
}
