/*
 * Reboot outcome reported as a bare integer result with a fixed reboot operation type.
 */
package com.velbelio.mpos.connectionlayer;

public class RebootResult extends TransactionResult {
	private int result;

	@Override
	public OperationType getOperationType() {
		return OperationType.OPERATION_TYPE_REBOOT;
	}
	
	public int getResult() {
		return result;			
	}
	
	public void setResult(int result) {
		this.result = result;
	}
}
