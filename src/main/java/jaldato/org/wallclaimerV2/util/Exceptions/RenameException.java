/*
 * Checked exception type that carries only an error message.
 */
package jaldato.org.wallclaimerV2.util.Exceptions;

public class RenameException extends Exception {

    public RenameException(String errorMessage) {
        super(errorMessage);
    }

}
