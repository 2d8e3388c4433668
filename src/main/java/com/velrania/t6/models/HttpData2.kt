/*
 * Domain lookup reply; WelcomeActivity reads only the first entry of list.
 */
package com.velrania.t6.models

data class HttpData2(
    val code: Int,
    val list: List<String>,
    val msg: String
)
