/*
 * Public-field model of a group with id, title, description and cover. It nests further groups as
 * collections, along with books, assignments and distributions.
 */
package com.talmelin.core.models.store;

import java.util.ArrayList;

public class GroupStore {
    public String id;
    public int api_id;
    public String title;
    public String description;
    public String cover;

    public ArrayList<GroupStore> collections;
    public ArrayList<BookStore> books;
    public ArrayList<AssignmentStore> assignments;
    public ArrayList<DistributionStore> distributions;
}
