/*
 * Objects that expose indexed boolean flags to read and set.
 */
package sanjay;

public interface FlagList {
	public Object[] getFlags();
	public void setFlag(int i, boolean v);
	public boolean getFlag(int i);
}
