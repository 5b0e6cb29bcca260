/*
 * Declares an empty marker interface for threshold graph types.
 */
package jfree;

public interface ThresholdGraph {
	
}
