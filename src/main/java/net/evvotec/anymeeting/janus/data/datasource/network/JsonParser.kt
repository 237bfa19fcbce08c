/*
 * Provides shared decoder and encoder instances, each built once through k.a.
 */
package net.evvotec.anymeeting.janus.data.datasource.network

import w5.a_2
import w5.k

object JsonParser {

    val decoder: a_2 = k.a {
        it.e()
        it.c()
        it.f()
    }

    val encoder: a_2 = k.a {
        it.d()
    }
}
