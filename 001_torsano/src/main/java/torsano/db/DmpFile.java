/*
 * Declares a class in this package with no fields or methods.
 */
package torsano.db;

public class DmpFile {
	
}
