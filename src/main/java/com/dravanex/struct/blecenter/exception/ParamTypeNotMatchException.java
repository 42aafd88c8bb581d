/*
 * Unchecked exception with no fields or message of its own.
 */
package com.dravanex.struct.blecenter.exception;

public class ParamTypeNotMatchException extends RuntimeException{
}
