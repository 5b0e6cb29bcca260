/*
 * Declares an empty public class with no fields or methods.
 */
package torsano;

public class TorsanoDevice {
}
