/*
 * Lets an object hand out its tags as an array.
 */
package sanjay;

public interface TagList {
  public Object[] getTags();
}
