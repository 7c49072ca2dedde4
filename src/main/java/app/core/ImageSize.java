/*
 * Holds a width, a height and a sample size as package-private fields.
 */
package app.core;

final class ImageSize {
    int width;
    int height;
    int sampleSize;
}
