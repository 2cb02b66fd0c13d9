package com.talmelin.core.apis.v2.generic;

/**
 * Empty marker type for the params handed to a generic call.
 */
public class APIGenericParams {
}
