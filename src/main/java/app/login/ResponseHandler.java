/*
 * Generic marker type with no methods, parameterized by the response type.
 */
package app.login;

public interface ResponseHandler<T> {}
