/*
 * UserError preset to render its text as HTML at INFORMATION level, so callers pass only the
 * message.
 */
package br.com.ellalix;

import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.UserError;

public class UserInfo extends UserError{
    public UserInfo(String textErrorMessage) {
       super(textErrorMessage, AbstractErrorMessage.ContentMode.HTML,  ErrorMessage.ErrorLevel.INFORMATION);
    }
}
