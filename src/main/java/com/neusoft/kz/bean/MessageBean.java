/*
 * Empty Serializable type with a fixed serialVersionUID and no fields or methods.
 */
package com.neusoft.kz.bean;

import java.io.Serializable;

public class MessageBean implements Serializable{

	private static final long serialVersionUID = 1L;

}
