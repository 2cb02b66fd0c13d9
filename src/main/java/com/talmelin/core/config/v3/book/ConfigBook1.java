/*
 * Serializable config holding a key string and an editor number behind plain getters and setters.
 */
package com.talmelin.core.config.v3.book;

import java.io.Serializable;

/**
 * Config does not implement Serializable, so Java serialization does not write the inherited
 * version.
 */
public class ConfigBook1 extends Config implements Serializable {
	private static final long serialVersionUID = -7482668024480550109L;

	private String base64EncodedKey;
	private int editor;

	public ConfigBook1() {
		super();
	}
	
	public String getBase64EncodedKey() {
		return base64EncodedKey;
	}

	public int getEditor() {
		return editor;
	}

	public void setBase64EncodedKey(String base64EncodedKey) {
		this.base64EncodedKey = base64EncodedKey;
	}

	public void setEditor(int editor) {
		this.editor = editor;
	}

}
