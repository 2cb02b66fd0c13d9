/*
 * Holds one sync download result, which is the last sync time plus the user inputs that the
 * deserializer appends in reply order. toString renders the whole object, docs included, with a
 * default Gson.
 */
package com.talmelin.core.apis.v1.synchronization;

import com.google.gson.Gson;
import com.talmelin.core.apis.core.synchronization.APISyncGetResponse;
import com.talmelin.core.models.userinputs.V2.UserInputV2;

import java.util.ArrayList;

public class APISyncGetResponseV1 extends APISyncGetResponse
{

	public long lastsyncdate;

	private final ArrayList<UserInputV2> docs = new ArrayList<>();

	public APISyncGetResponseV1()
	{
		super();
	}

	public void addUserInput(UserInputV2 userInput)
	{
		this.docs.add(userInput);
	}

	public ArrayList<UserInputV2> getDocs()
	{
		return this.docs;
	}

	/**
	 * Replaces the contents in place, so a list reference obtained earlier from getDocs sees the
	 * new items.
	 */
	public void setDocs(ArrayList<UserInputV2> list)
	{
		this.docs.clear();
		this.docs.addAll(list);
	}

	@Override
	public String toString()
	{
		Gson gson = new Gson();
		String s = gson.toJson(this);
		return s;
	}
}
