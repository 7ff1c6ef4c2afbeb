/*
 * Holds the fields of the logged user through getters and setters. All fields start null except
 * newUser, which is false until set.
 */
package com.selrino.selrino.database;

/**
 * The logged user, filled by JsonParser.getAuth
 */
public class User {

    private String id;
    /**
     * Has a getter but no setter, so it stays null unless it is filled without a setter.
     */
    private String facebook;
    private String firstname;
    private String lastname;
    private String email;
    /**
     * Defaults to false; setNewUser(true) marks an account that was just created.
     */
    private boolean newUser = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }
}
