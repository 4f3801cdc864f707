/*
 * Holds an access token, its type and its expiry, all kept as strings.
 */
package cn.evritor.qiyu.entity;

public class Token {
	
	public String access_token;
	public String token_type;
	public String expires_in;
}
