package com.sun.tuituizu.model;

/** One row of the two-column ticket shop: a left and an optional right scenic spot. */
public class TicketBean {
	private TicketInfo leftInfo;
	private TicketInfo rightInfo;

	public TicketInfo getLeftInfo() {
		return leftInfo;
	}

	public void setLeftInfo(TicketInfo leftInfo) {
		this.leftInfo = leftInfo;
	}

	public TicketInfo getRightInfo() {
		return rightInfo;
	}

	public void setRightInfo(TicketInfo rightInfo) {
		this.rightInfo = rightInfo;
	}
}
