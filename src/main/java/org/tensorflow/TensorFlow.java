/*
 * Loads the TensorFlow JNI library once, from the static initializer. loadNativeLibrary tries
 * three ways in turn: calling version() to see whether the library is already linked, then
 * System.loadLibrary, then copying the library from classpath resources into a temporary location
 * and loading it with System.load. The framework library, when present as a resource, is copied
 * first. A missing JNI resource or a failed copy ends in UnsatisfiedLinkError.
 */
package org.tensorflow;

import i.c.b_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class TensorFlow {

  public static native String version();


  static {
    loadNativeLibrary();
  }
  public static void loadNativeLibrary() {
    boolean logging = b_2.a_4;
    boolean isLoaded = false;
    try {
      // version() is native, so it throws UnsatisfiedLinkError unless the library is already
      // linked; success skips all the loading below.
      TensorFlow.version();
      isLoaded = true;
      b_2.d("isLoaded: " + isLoaded);
    } catch (UnsatisfiedLinkError e) {
      // Ignore and fall-through.
    }


    if (!isLoaded) {
      boolean loadSucceeded = false;
      try {
        System.loadLibrary("tensorflow_jni");
        loadSucceeded = true;
      } catch (UnsatisfiedLinkError e) {
        b_2.d("tryLoadLibraryFailed: " + e.getMessage());
      }
      if (!loadSucceeded) {

        // mapLibraryName adds the platform prefix and suffix, for example "libtensorflow_jni.so"
        // on Linux or a ".dylib" ending on macOS.
        String jniLibName = System.mapLibraryName("tensorflow_jni");
        String jniResourceName = b_2.e(jniLibName);
        b_2.d("jniResourceName: " + jniResourceName);

        InputStream jniLibStream =
            b_2.class.getClassLoader().getResourceAsStream(jniResourceName);

        String frameworkLibName = System.mapLibraryName("tensorflow_framework");
        String osName = System.getProperty("os.name");
        if (osName.contains("OS X")) {
          final URL url = b_2.class.getClassLoader()
              .getResource(b_2.e(frameworkLibName));
          // On OS X with no .dylib resource, the six-character ".dylib" ending is swapped, turning
          // "libtensorflow_framework.dylib" into "libtensorflow_framework.so".
          if (url == null && frameworkLibName.endsWith(".dylib")) {
            frameworkLibName = frameworkLibName.substring(0, frameworkLibName.length() - 6) + ".so";
          }
        }

        String frameworkResourceName = b_2.e(frameworkLibName);
        b_2.d("frameworkResourceName: " + frameworkResourceName);
        InputStream frameworkLibStream =
            b_2.class.getClassLoader().getResourceAsStream(frameworkResourceName);

        // The JNI library is required; an open framework stream is closed before the error is
        // thrown.
        if (jniLibStream == null) {
          if (frameworkLibStream != null) {
            try {
              frameworkLibStream.close();
            } catch (IOException e) {
              // The error below is the one to report.
            }
          }
          throw new UnsatisfiedLinkError(
              String.format(
                  "Cannot find TensorFlow native library for OS: %s, architecture: %s. See "
                      + "https://github.com/tensorflow/tensorflow/tree/master/tensorflow/java/README.md"
                      + " for possible solutions (such as building the library from source). "
                      + "Additional information on attempts to find the native library can be "
                      + "obtained by adding org.tensorflow.NativeLibrary.DEBUG=1 to the system properties of the JVM.",
                  b_2.f(), b_2.a()));
        }

        try {
          File tempPath = b_2.b();

          tempPath.deleteOnExit();


          String tempCanonicalPath = tempPath.getCanonicalPath();

          // The return value of the framework copy is discarded, while the JNI copy's is handed to
          // System.load, which takes an absolute path.
          if (frameworkLibStream != null) {
            b_2.c(frameworkLibStream, frameworkLibName, tempCanonicalPath);

          } else {
            b_2.d(
                frameworkResourceName
                    + " not found. This is fine assuming "
                    + jniResourceName
                    + " is not built to depend on it.");
          }
          System.load(b_2.c(jniLibStream, jniLibName, tempCanonicalPath));
        } catch (IOException e) {

          // Copy failures surface as UnsatisfiedLinkError, the same type the other paths throw.
          throw new UnsatisfiedLinkError(
              String.format(
                  "Unable to extract native library into a temporary file (%s)", e.toString()));
        }
      }
    }
  }
}
