package com.talmelin.core.models.store;

/**
 * A distribution entry of a store group; it is only carried along.
 */
public class DistributionStore {
}
