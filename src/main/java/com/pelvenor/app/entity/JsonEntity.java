/*
 * Serializable class with no fields beyond its serialVersionUID.
 */
package com.pelvenor.app.entity;

import java.io.Serializable;

public class JsonEntity implements Serializable {

	private static final long serialVersionUID = 1L;


}
