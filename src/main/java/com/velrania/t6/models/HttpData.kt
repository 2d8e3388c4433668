/*
 * Generic reply wrapper with a status code, a message and a typed result.
 */
package com.velrania.t6.models

open class HttpData<T> {
    val code: Int = 0

    val message: String? = null

    var result: T? = null
}
