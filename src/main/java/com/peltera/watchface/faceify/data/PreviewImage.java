package com.peltera.watchface.faceify.data;

/**
 * One entry of the background image list: its index in images_background and its drawable.
 */
public class PreviewImage {

    private int previewImage;
    private int imageId;

    public PreviewImage(int previewImage, int imageId) {
        this.previewImage = previewImage;
        this.imageId = imageId;
    }

    public int getPreviewImage() {
        return previewImage;
    }

    public int getImageId() {
        return imageId;
    }
}
