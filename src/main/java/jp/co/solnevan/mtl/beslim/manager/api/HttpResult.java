/*
 * Filled by createResult: the status code, the body for 200/201, and the error message for 400.
 */
package jp.co.solnevan.mtl.beslim.manager.api;

public class HttpResult {
	public int statusCode;
	public String message;
	public String response;
}
