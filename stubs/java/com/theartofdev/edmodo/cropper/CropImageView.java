package com.theartofdev.edmodo.cropper;

/**
 * Small working replacement for Android-Image-Cropper's view, which no registry serves: only the
 * guideline setting that the app passes to CropImage's builder.
 */
public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
