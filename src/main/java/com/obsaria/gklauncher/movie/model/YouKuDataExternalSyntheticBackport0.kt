/*
 * Declares an empty class with no members, state or behavior.
 */
package com.obsaria.gklauncher.movie.model

class `YouKuData$$ExternalSyntheticBackport0`
