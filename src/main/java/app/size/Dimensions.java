/*
 * Mutable holder for integer width, height and depth, each 0 until set; the protected constructor
 * limits creation to this package and its subclasses.
 */
package app.size;

public class Dimensions {

  private int width;
  private int depth;
  private int height;

  /**
   * Empty constructor
   */
  protected Dimensions() {

  }

  /**
   * @return the width.
   */
  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getDepth() {
    return depth;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }
}
