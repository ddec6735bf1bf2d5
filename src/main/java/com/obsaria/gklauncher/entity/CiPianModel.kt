/*
 * Groups six Page1 pages, customer-service info and a colour string.
 */
package com.obsaria.gklauncher.entity

/**
 * Only isOpen, page2, page3 and page6 can be reassigned.
 */
data class CiPianModel(
    var isOpen: Boolean,
    val name: String,
    val customerService: CustomerService,
    val page1: Page1,
    var page2: Page1,
    var page3: Page1,
    val page4: Page1,
    val page5: Page1,
    var page6: Page1,
    val settingColor: String
)
