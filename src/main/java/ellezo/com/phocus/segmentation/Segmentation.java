package ellezo.com.phocus.segmentation;

/**
 * One model run: the class index of every pixel, row by row, and how long the run took.
 */
public class Segmentation {
    final long[] pixelClasses;
    final int numClass;
    final int width;
    final int height;
    final long javaElapsedTime;
    final long inferenceTime;

    public Segmentation(long[] pixelClasses, int numClass, int width, int height, long javaElapsedTime, long inferenceTime) {
        this.pixelClasses = pixelClasses;
        this.numClass = numClass;
        this.width = width;
        this.height = height;
        this.javaElapsedTime = javaElapsedTime;
        this.inferenceTime = inferenceTime;
    }

    public long getPixelClass(int x, int y) {
        // Pixels are stored row by row. With width 4, point (1, 2) is index 9. x must stay below
        // width, or the value is read from the next row.
        return pixelClasses[y * width + x];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
