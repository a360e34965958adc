/*
 * Runs a TensorFlow Lite segmentation model on a Mat or Bitmap and wraps the per-pixel output in a
 * Segmentation. create builds every instance: it maps the model, starts a four-thread interpreter,
 * reads the labels and sizes the reused input and output arrays. Both segmentImage paths pack the
 * picture into inputWidth x inputHeight bytes, run the model into pixelClasses and time the run,
 * so calls on one instance must not overlap.
 */
package ellezo.com.phocus.segmentation;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.os.Trace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.tensorflow.lite.Interpreter;

public class TFLiteObjectSegmentationAPIModel
  implements Segmentor {
  public Vector<String> labels = new Vector<String>();
  /**
   * A direct buffer from create until the Mat path replaces it with a wrapper of byteValues; the
   * Bitmap path fills whichever it holds.
   */
  protected ByteBuffer imgData = null;
  private Interpreter tfLite;
  private int inputWidth;
  private int inputHeight;
  private int[] intValues;
  private byte[] byteValues;
  private int numClass;
  /**
   * Batch of one; row 0 holds inputHeight*inputWidth*landmarkNum values, e.g. 8 for 4x2 pixels and
   * landmarkNum 1, and is refilled by every run.
   */
  private long[][] pixelClasses;
 private TFLiteObjectSegmentationAPIModel() {
 }

  private static MappedByteBuffer loadModelFile(AssetManager assets, String modelPath) throws IOException {
    AssetFileDescriptor fileDescriptor = assets.openFd(modelPath);
    FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
    FileChannel fileChannel = inputStream.getChannel();
    // openFd points into the package file, so only the asset's slice from startOffset is mapped.
    long startOffset = fileDescriptor.getStartOffset();
    long declaredLength = fileDescriptor.getDeclaredLength();
    // The mapping stays valid after the stream, its channel and the descriptor are closed.
    MappedByteBuffer model = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    inputStream.close();
    fileDescriptor.close();
    return model;
  }

  public static Segmentor create(
      AssetManager assetManager,
      String modelFilename,
      String labelFilename,
      int inputWidth,
      int inputHeight,
      int numBytesPerChannel, int numClass, int landmarkNum)  throws IOException
  {
    TFLiteObjectSegmentationAPIModel d = new TFLiteObjectSegmentationAPIModel();
    d.inputWidth = inputWidth;
    d.inputHeight = inputHeight;
    d.numClass = numClass;
    // Model failures are rethrown unchecked; label read errors leave as IOException.
    try {
      d.tfLite = new Interpreter(loadModelFile(assetManager, modelFilename));
      int numThreads = 4;
      d.tfLite.setNumThreads(numThreads);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    String labelFilename2 =labelFilename.split("file:///android_asset/")[1];
    try (InputStream labelsInput = assetManager.open(labelFilename2);
         BufferedReader br = new BufferedReader(new InputStreamReader(labelsInput))) {
      String line;
      while ((line = br.readLine()) != null) {
        d.labels.add(line);
      }
    }
    // E.g. 4x2 pixels at 3 bytes gives 24; the Bitmap path writes three bytes per pixel into it.
    d.imgData =
    ByteBuffer.allocateDirect(
        d.inputWidth* d.inputHeight * numBytesPerChannel  );
    d.imgData.order(ByteOrder.nativeOrder());
    d.intValues = new int[d.inputWidth* d.inputHeight];
    d.byteValues = new byte[d.inputWidth * d.inputHeight*numBytesPerChannel];
    d.pixelClasses = new long[1][d.inputHeight*(d.inputWidth*landmarkNum)];
    return d;
  }

  @Override
  public Vector<String> getLabels() {
    return labels;
  }

  @Override
  public Segmentation segmentImage(Mat mat) {
    // Drops the alpha channel so each pixel is three bytes; a four-channel Mat would not fit
    // byteValues. A three-channel Mat is taken as it is.
    if (mat.channels() > 3)
      Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB);
    // The caller's Mat is converted and resized in place.
    int inputWidth = mat.width();
    int inputHeight = mat.height();
    if (inputWidth!= this.inputWidth || inputHeight != this.inputHeight)
      Imgproc.resize(mat, mat, new Size(this.inputWidth,
          this.inputHeight));

    // Needs an 8-bit Mat whose channel count matches numBytesPerChannel, so the copy fills
    // byteValues.
    mat.get(0, 0, byteValues);
    long startTime = SystemClock.uptimeMillis();
      // The wrapper shares byteValues and starts at position 0, so this path needs no rewind.
      imgData = ByteBuffer.wrap(byteValues);
      imgData.order(ByteOrder.nativeOrder());
      tfLite.run(imgData, pixelClasses);
    long endTime = SystemClock.uptimeMillis();
    long javaElapsedTime = endTime - startTime;
    // E.g. 45,678,901 ns gives 45 ms.
    long inferenceTime = tfLite.getLastNativeInferenceDurationNanoseconds() / 1000 /1000;
    return new Segmentation(pixelClasses[0], numClass, this.inputWidth,
        this.inputHeight, javaElapsedTime, inferenceTime);
  }

  @Override
  public Segmentation segmentImage(Bitmap bitmap) {
   // put advances the position, so without this rewind a second call would overflow the buffer.
   if (imgData != null ) {
     imgData.rewind();
   }
    Trace.beginSection("segmentImage");
    Trace.beginSection("preprocessBitmap");

    // A bitmap of another size is scaled to the input size first, as the Mat path does, so the
    // pixels fill intValues row by row with inputWidth as the stride.
    if (bitmap.getWidth() != inputWidth || bitmap.getHeight() != inputHeight)
      bitmap = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);
    // After scaling the width equals inputWidth, matching the i*inputWidth+j indexing below.
    bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    for (int i = 0; i < inputHeight; ++i) {
      for (int j = 0; j < inputWidth; ++j) {
        int pixelValue = intValues[i *inputWidth + j];
        // 0xFF336699 gives bytes 0x33, 0x66, 0x99; alpha is dropped.
        imgData.put((byte) ((pixelValue >> 16) & 0xFF)); // RGB-order images
        imgData.put((byte) ((pixelValue >> 8) & 0xFF));
        imgData.put((byte) (pixelValue & 0xFF));
      }
    }
    Trace.endSection();
    Trace.beginSection("run");

    long startTime = SystemClock.uptimeMillis();
    tfLite.run(imgData, pixelClasses);
    long endTime = SystemClock.uptimeMillis();
    long javaElapsedTime = endTime - startTime;
    Trace.endSection();
    Trace.endSection();

    long inferenceTime = tfLite.getLastNativeInferenceDurationNanoseconds() / 1000 /1000;
    return new Segmentation(pixelClasses[0], numClass, inputWidth,
        inputHeight, javaElapsedTime, inferenceTime);
  }
}
