/*
 * Normalizes a tensor Frame by subtracting a mean and dividing by a standard deviation per
 * channel, cycling channels along the flattened values. Returns a new FLOAT32 Frame of the same
 * shape, dynamic when the input is dynamic.
 */
package app.normalize;

import androidx.annotation.NonNull;

import app.flow.ToastUtils;
import org.tensorflow.lite.DataType;
import tensor.Frame;
import transform.FrameTransform;

public final class MeanStdNormalizer implements FrameTransform {
    // Maps values in [0, 255] to [-1, 1].
    private final float[] means;
    private final float[] stddevs;

    public MeanStdNormalizer() {
        this.isIdentity = false;
        float[] fArr = new float[]{127.5f};
        this.means = fArr;
        this.stddevs = new float[]{127.5f};
        this.numChannels = 1;
    }

    @NonNull
    @Override
    public Frame apply(@NonNull Frame frame) {
        if (this.isIdentity) {
            return frame;
        }
        int[] shape = frame.getShape();
        ToastUtils.checkArgument(this.numChannels == 1 || (shape.length != 0 && shape[shape.length - 1] == this.numChannels),
                "Number of means (stddevs) is not same with number of channels (size of last axis).");
        float[] values = frame.getFloatArray();
        int channel = 0;
        int index = 0;
        while (index < values.length) {
            // With mean and stddev 127.5, 0 maps to -1, 127.5 to 0 and 255 to 1. Since numChannels
            // is 1, channel stays 0 and the channel check always passes.
            values[index] = (values[index] - this.means[channel]) / this.stddevs[channel];
            channel = (channel + 1) % this.numChannels;
            index++;
        }
        Frame result;
        // A dynamic input gets a dynamic result; otherwise the result is fixed to the input shape
        // before the values are loaded.
        if (frame.isDynamic()) {
            result = Frame.createDynamic(DataType.FLOAT32);
        } else {
            result = Frame.createFixedSize(shape, DataType.FLOAT32);
        }
        result.loadArray(values, shape);
        return result;
    }

    private final boolean isIdentity;
    private final int numChannels;
}
