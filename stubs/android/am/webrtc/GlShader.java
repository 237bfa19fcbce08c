// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/** No GL on the JVM: keeps the sources and hands out stable locations per name. */
public class GlShader {
  private final String vertexSource;
  private final String fragmentSource;
  private final Map<String, Integer> locations = new HashMap<>();
  private boolean released;

  public GlShader(String vertexSource, String fragmentSource) {
    this.vertexSource = vertexSource;
    this.fragmentSource = fragmentSource;
  }

  /**
   * A location here is the order in which a label was first asked for, counting from 0, so any
   * label succeeds; WebRTC's GlShader asks OpenGL ES and throws for a label the program lacks.
   */
  private int location(String label) {
    if (released) throw new RuntimeException("The program has been released");
    Integer l = locations.get(label);
    if (l == null) {
      l = locations.size();
      locations.put(label, l);
    }
    return l;
  }

  public int getAttribLocation(String label) {
    return location(label);
  }

  public int getUniformLocation(String label) {
    return location(label);
  }

  public void setVertexAttribArray(String label, int dimension, FloatBuffer buffer) {
    location(label);
  }

  public void setVertexAttribArray(String label, int dimension, int stride, FloatBuffer buffer) {
    location(label);
  }

  public void useProgram() {
    if (released) throw new RuntimeException("The program has been released");
  }

  public void release() {
    released = true;
  }
}
