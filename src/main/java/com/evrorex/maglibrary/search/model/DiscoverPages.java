/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.evrorex.maglibrary.search.model;

public class DiscoverPages {
}
