package com.talmelin.core.apis.core.register;

import com.talmelin.core.apis.core.APIBase;

/**
 * Empty base of the register responses.
 */
public class APIRegisterResponse extends APIBase {
}
