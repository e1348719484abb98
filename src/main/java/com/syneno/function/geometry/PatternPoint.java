/*
 * Holds four mutable float values, left, top, right and bottom, which the constructor sets and
 * callers may overwrite later.
 */
package com.syneno.function.geometry;

public class PatternPoint {
  public float left, top, right, bottom;

  public PatternPoint(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
}
