/*
 * Marker type for login result receivers; it declares no methods.
 */
package app.login;

public interface LoginListener { }
