/*
 * Declares StreamCallback, an interface that declares no methods.
 */
package app.control;

public interface StreamCallback {
}
