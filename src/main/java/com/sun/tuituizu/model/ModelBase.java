package com.sun.tuituizu.model;

import java.io.Serializable;

/** Base of the list records that tell their kind apart by type (1 order, 2 exchange). */
public class ModelBase implements Serializable {
	private int type;

	public void setType(int type) {
		this.type = type;
	}
}
