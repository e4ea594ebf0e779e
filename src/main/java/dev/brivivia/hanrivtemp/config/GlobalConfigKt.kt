/*
 * Names a mutable map from category name to MutableConfigCategory.
 */
package dev.brivivia.hanrivtemp.config

typealias MutableConfigCategories = MutableMap<String, MutableConfigCategory>
