package com.talmelin.core.database.core;

import android.content.Context;

import com.talmelin.core.models.LoginHistory;
import com.talmelin.core.models.UserCredentials;

import java.util.ArrayList;

/**
 * Some methods take a Context, while saveLastLoggedUser takes only the credentials.
 */
@DBInterface(category = "User")
public interface IDatabaseUser {
    /**
     * Save login history in db, to display past logins in user's profile
     *
     * @param context
     * @param loginHistory
     */
    void saveLoginHistory(Context context, LoginHistory loginHistory);

    /**
     * get all logged users
     *
     * @param context context
     * @return all logged users
     */
    ArrayList<String> getUserIds(Context context);

    /**
     * display all logged users
     *
     * @param context
     */
    void displayAllLoggedUsers(Context context);

    /**
     * Delete all logged users (sign out)
     *
     * @param context context
     */
    void deleteAllLoggedUsers(Context context);

    /**
     * Save the last logged user to the database
     *
     * @param userCredentials userCredentials
     */
    void saveLastLoggedUser(UserCredentials userCredentials);

    /**
     * load the last logged user from the database
     *
     * @param context context
     * @return user credentials if user info is contained in the db
     */
    UserCredentials loadLastLoggedUser(Context context);

}
