/*
 * Error-code exception that also carries the attendant involved, which may be null.
 */
package errors

import attendee.Attendant

class TypedDetailsException(type: Int, val info: Attendant?) : ErrorCode(type)
