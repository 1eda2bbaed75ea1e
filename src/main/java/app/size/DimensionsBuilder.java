/*
 * Fills one Dimensions instance through chained setters, each of which returns the builder.
 */
package app.size;

/**
 * Builds {@link Dimensions} through chained setters.
 */
public class DimensionsBuilder extends BaseBuilder {

  private Dimensions dimensions = new Dimensions();

  public DimensionsBuilder setWidth(int width) {
    dimensions.setWidth(width);
    return this;
  }

  public DimensionsBuilder setHeight(int height) {
    dimensions.setHeight(height);
    return this;
  }

  public DimensionsBuilder setDepth(int depth) {
    dimensions.setDepth(depth);
    return this;
  }

  public Dimensions getDimensions() {
    // Returns the same instance the setters keep changing, so later setter calls also alter
    // dimensions already handed out.
    return dimensions;
  }
}
