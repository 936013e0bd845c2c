/*
 * Matrix types; it only adds Cloneable and declares nothing.
 */
package sanjay;

public interface Matrix extends Cloneable {

}
