/*
 * Event carrying an email and a password as final fields, stored as passed with no checks.
 */
package com.talmelin.core.events.login;

public class SSOLoginEvent {

    private final String email;
    private final String password;

    public SSOLoginEvent(String email, String password){
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPassword() {
        return this.password;
    }
}
