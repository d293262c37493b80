/*
 * Compile-time boolean switch; it is false here.
 */
package jp.co.solnevan.mtl.beslim.constants;

public class ApplicationConfig {
 public static final boolean SDS_NO_INTERVAL = false;
}
