// Plain stand-in for TensorFlow Lite's Interpreter: its native code runs only on Android. It takes
// the model buffer and runs no model: each run leaves the output as it is (all zeros, class 0,
// "background" for the segmentation model), and reports no inference time.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter {
    private final ByteBuffer model;

    public Interpreter(ByteBuffer model) {
        if (model == null || model.capacity() == 0) {
            throw new IllegalArgumentException("empty model");
        }
        this.model = model;
    }

    /**
     * Ignored here; the real interpreter runs with the given number of threads.
     */
    public void setNumThreads(int numThreads) {
    }

    public void run(Object input, Object output) {
        if (input == null || output == null) {
            throw new IllegalArgumentException("input and output must not be null");
        }
    }

    public Long getLastNativeInferenceDurationNanoseconds() {
        return 0L;
    }
}
