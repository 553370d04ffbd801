/*
 * Callback contract for a PlkNtl instance, which forwards each of its same-named methods here:
 * status, raw data, discovered servers, connection, certification, login and file-transfer
 * outcomes.
 */
package com.galnelix.qdrd;

public interface NtlListener {
	
	public void onStatus(int status);
	public void onReceive(byte[] data);
	public void onFoundServer(String service_id, String service_name, short certify_type);
	public void ConnectDeviceResult(String device_id, short connect_result);
	public void CertifyInvitation(String device_id, String device_name);
	/**
	 * CertifyRequest, LoginRequest and SendFileRequest return a value that PlkNtl hands back to
	 * its caller.
	 */
	public String CertifyRequest(String Remote_id, String Remote_name, String certifyCode, String Remote_loginPasswd, short certifyResult, short certifyType);
	public void CertifyResult(String device_id, String device_loginPasswd, short certify_result,  short certify_type);
	public int LoginRequest(String device_id, String loginPasswd);
	public void LoginResult(String device_id, short login_result);
	public String SendFileRequest(String Remote_id, String Remote_name, String Remote_filename, short status);
	public void SendFileResult(String device_id, String remote_filename, int result, short status);
	public void ReceiveFileResult(String device_id, String remote_filename, int result, short status);

}
