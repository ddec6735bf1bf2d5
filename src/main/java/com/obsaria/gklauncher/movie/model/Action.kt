/*
 * Bundles an action's arguments, its integer actionId and a PageSnapshot into one immutable data
 * class.
 */
package com.obsaria.gklauncher.movie.model

data class Action(
    val actionArgs: ActionArgs,
    val actionId: Int,
    val pageSnapshot: PageSnapshot
)
