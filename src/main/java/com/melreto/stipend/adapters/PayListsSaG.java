/*
 * Holds one payment record as a Serializable bean: remark, integer payfee, orderNumber and payid,
 * filled either through the four-argument constructor or the setters. No serialVersionUID is
 * declared, so the default one is computed from the class, and changing the fields changes it and
 * breaks reading of previously serialized copies.
 */
package com.melreto.stipend.adapters;

import java.io.Serializable;

public class PayListsSaG implements Serializable{
	
	private String remark;
	private int payfee;
	private String orderNumber;
	private String payid;
	public PayListsSaG() {
		super();
	}
	
	public PayListsSaG(String remark, int payfee, String orderNumber,String payid) {
		super();
		this.remark = remark;
		this.payfee = payfee;
		this.orderNumber = orderNumber;
		this.payid = payid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPayfee() {
		return payfee;
	}

	public void setPayfee(int payfee) {
		this.payfee = payfee;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getPayId() {
		return payid;
	}

	public void setPayId(String payid) {
		this.payid = payid;
	}

	@Override
	public String toString() {
		// Lists all four fields in a bracketed form, for logging.
		return "PayListsSaG [remark=" + remark + ", payfee=" + payfee + ", orderNumber=" + orderNumber + ",payid=" + payid + "]";
	}
	
	

}
