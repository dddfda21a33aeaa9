package ir.velvotia.karinautils.image;

/**
 * The shapes ImageDownloader can cut an image to.
 */
public enum TransformationType {
    ROUNHDED_CORNER_IMAGE,
    FULLY_CIRCLED_IMAGE
}
