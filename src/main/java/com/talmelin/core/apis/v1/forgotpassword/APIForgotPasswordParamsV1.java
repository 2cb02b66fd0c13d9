/*
 * Extends the base forgot-password parameters, which take the email, with an int editor value that
 * is set once in the constructor.
 */
package com.talmelin.core.apis.v1.forgotpassword;

import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordParams;

public class APIForgotPasswordParamsV1 extends APIForgotPasswordParams
{

	protected int mEditor;

	public APIForgotPasswordParamsV1(int pEditor, String pEmail)
	{
		super(pEmail);

		this.mEditor = pEditor;
	}

	public int getEditor()
	{
		return this.mEditor;
	}

}
