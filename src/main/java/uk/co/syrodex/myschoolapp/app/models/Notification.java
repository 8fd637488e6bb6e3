/*
 * Holds only a nullable Integer id.
 */
package uk.co.syrodex.myschoolapp.app.models;

public class Notification {

    public Integer id;
}
