/*
 * Pairs an AboutMe value with a Help value, and both are required.
 */
package com.obsaria.gklauncher.entity

data class CustomerService(
    val aboutMe: AboutMe,
    val help: Help
)
