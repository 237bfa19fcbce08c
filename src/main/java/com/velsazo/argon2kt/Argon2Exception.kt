package com.velsazo.argon2kt

class Argon2Exception(errorMessage: String) : RuntimeException(errorMessage) {
    // Builds an exception whose message names the error and its numeric code.
    class a_2 {
        fun a(code: Int): Argon2Exception {
            // The message reads as the error's text followed by its code in parentheses, for
            // example "<text> (-35)".
            val errorMessage = "${Argon2Error.a(code)} ($code)"
            return Argon2Exception(errorMessage)
        }
    }

    companion object {
        val f = a_2()
    }
}
