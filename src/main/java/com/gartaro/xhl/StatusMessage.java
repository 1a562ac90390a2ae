/*
 * Carries one status entry: sub-device id, status type, message id and label, plus two int data
 * values, set once in the constructor and read through getters.
 */
package com.gartaro.xhl;

public class StatusMessage {
	
	private int subDeviceId;
	private XHL_RdmConstant.RdmStatusType statusType;
	private long messageId;
	private String messageLabel;
	private int data1;
	private int data2;
	
	/**
	 * Stores each argument as given; a null type or label is kept, and messageId is a long while
	 * the data values are int.
	 */
	public StatusMessage( int subDeviceId, XHL_RdmConstant.RdmStatusType statusType, long messageId, String messageLabel, int data1, int data2) {
		super();
		this.subDeviceId = subDeviceId;
		this.statusType = statusType;
		this.messageId = messageId;
		this.messageLabel = messageLabel;
		this.data1 = data1;
		this.data2 = data2;
	}
	
	public int getData1() {
        return data1;
    }
	
	public int getData2() {
        return data2;
    }
	
	public long getMessageId() {
        return messageId;
    }
	
	public String getMessageLabel() {
        return messageLabel;
    }
	
	public XHL_RdmConstant.RdmStatusType getStatusType() {
        return statusType;
    }
	
	public int getSubDeviceId() {
        return subDeviceId;
    }
	
}
