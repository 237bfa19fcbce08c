/*
 * Exception that carries only an integer type code, handed straight to ErrorCode.
 */
package errors

class BasicTypedException(type: Int) : ErrorCode(type)
