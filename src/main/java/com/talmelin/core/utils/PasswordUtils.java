/*
 * Checks a password by configuring PasswordValidator with the app's configured minimum length and
 * a maximum of 50, then validating it.
 */
package com.talmelin.core.utils;

import com.talmelin.core.managers.ConfigManager;

public class PasswordUtils
{

	public static boolean isValidPassword(String password)
	{
		PasswordValidator.buildValidator(
			true,
			true,
			false,
			ConfigManager.getInstance().getConfigApp().screens.register.password_min_length.getValue().intValue(),
			50
		);
		return PasswordValidator.validatePassword(password);
	}
}
