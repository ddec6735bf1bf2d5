/*
 * Holds one page's data: eight App1 slots, image URLs, a name and a sort string.
 */
package com.obsaria.gklauncher.entity

data class Page1(
    var sort: String,
    val app1: App1,
    val app2: App1,
    val app3: App1,
    val app4: App1,
    val app5: App1,
    val app6: App1,
    var app7: App1,
    var app8: App1,
    val backgroundImgUrl: String,
    val iconUrl: String,
    val leftImgUrl: String,
    val name: String,
    val selectedIconUrl: String
)
