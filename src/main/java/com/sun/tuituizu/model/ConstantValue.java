/*
 * Fixed option labels, kept as public arrays, for sex restriction, payment arrangement and travel
 * or pickup choice, with a separate set for invitations.
 */
package com.sun.tuituizu.model;

public class ConstantValue {
	public final static String[] sexs = new String[]{"不限","仅限男性","仅限女性"};
	
	public final static String[] fees = new String[]{"AA","我支付","商议后"};
	
	public final static String[] triptypes = new String[]{"自驾","火车","飞机","动车","跟团"};
	
	public final static String[] invitationSexs = new String[]{"不限","仅限男性","仅限女性"};
	
	public final static String[] invitationFees = new String[]{"AA制","我买单","你买单","不选"};
	
	public final static String[] invitationTriptypes = new String[]{"你接送","我接送","不选"};
}
