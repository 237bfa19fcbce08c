/*
 * Narrows Transform to frames, so a frame transform can be added as a step to a Pipeline of Frame.
 */
package transform;

import frame.Frame;

public interface FrameTransform extends Transform<Frame> {
    Frame apply(Frame frame);
}
