/*
 * Unchecked exception that carries a FuncRetCode and takes that code's message as its own; a null
 * code fails inside the constructor.
 */
package com.galvovex.fsi.exception;

public class ServerException extends RuntimeException{

    private FuncRetCode funcRetCode;

    public ServerException(FuncRetCode funcRetCode){
        super(funcRetCode.getMessage());
        this.funcRetCode = funcRetCode;
    }

    public FuncRetCode getFuncRetCode() {
        return funcRetCode;
    }
}
