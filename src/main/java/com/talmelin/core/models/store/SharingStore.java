/*
 * Two string lists, one for assignments and one for distributions, used as the type of a book's
 * sharing field.
 */
package com.talmelin.core.models.store;

import java.util.ArrayList;

public class SharingStore {
    public ArrayList<String> assignments;
    public ArrayList<String> distributions;
}
