/*
 * A checked exception, with or without a message, that FileCache catches around NetHelper
 * downloads and turns into a null result.
 */
package com.renralin.visiospace.ui.webcache;

public class ErrorException extends Exception {
    private static final long serialVersionUID = -369255772716987315L;
    public ErrorException(){
        super();
    }
    public ErrorException(String message){
        super(message);
    }
}
