/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.evrorex.maglibrary.pdf;

public class Item {
}
