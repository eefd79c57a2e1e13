/*
 * A checked exception that DbHelper throws, carrying the underlying failure as its cause.
 */
package com.dalsanex.quicklygrab.database.exception;

public class DbException extends Exception {
    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
