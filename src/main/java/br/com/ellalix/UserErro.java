/*
 * UserError preset to render its text as HTML at ERROR level, so callers pass only the message.
 */
package br.com.ellalix;

import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.UserError;

public class UserErro extends UserError{
    public UserErro(String textErrorMessage) {
        super(textErrorMessage, AbstractErrorMessage.ContentMode.HTML,  ErrorMessage.ErrorLevel.ERROR);
    }
}
