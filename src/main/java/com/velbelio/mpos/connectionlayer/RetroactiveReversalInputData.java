/*
 * Input describing an earlier operation to reverse: its date, time, amount, authorization code and
 * op_stan, plus aiic, pan_abi and preauth_code. Every value, the amount included, is a string
 * stored as given, so no format, length or numeric check happens here and unset fields stay null.
 */
package com.velbelio.mpos.connectionlayer;

public class RetroactiveReversalInputData {

	private String aiic;
	private String op_date;
	private String op_time;
	/**
	 * Amount is kept as text, so callers choose its format; nothing here parses it.
	 */
	private String op_amount;
	private String op_authorization_code;
	private String op_stan;
	private String pan_abi;
	private String preauth_code;
	
	public String getAiic() {
		return aiic;
	}
	
	public String getOp_amount() {
		return op_amount;
	}
	
	public String getOp_authorization_code() {
		return op_authorization_code;
	}
	
	public String getOp_date() {
		return op_date;
	}
	
	public String getOp_stan() {
		return op_stan;
	}
	
	public String getOp_time() {
		return op_time;
	}
	
	public String getPan_abi() {
		return pan_abi;
	}
	
	public String getPreauth_code() {
		return preauth_code;
	}
	
	public void setAiic(String aiic) {
		this.aiic = aiic;
	}
	public void setOp_amount(String op_amount) {
		this.op_amount = op_amount;
	}
	public void setOp_authorization_code(String op_authorization_code) {
		this.op_authorization_code = op_authorization_code;
	}
	
	public void setOp_date(String op_date) {
		this.op_date = op_date;
	}
	
	public void setOp_stan(String op_stan) {
		this.op_stan = op_stan;
	}
	public void setOp_time(String op_time) {
		this.op_time = op_time;
	}
	public void setPan_abi(String pan_abi) {
		this.pan_abi = pan_abi;
	}
	public void setPreauth_code(String preauth_code) {
		this.preauth_code = preauth_code;
	}
}
