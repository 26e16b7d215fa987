/*
 * Serializable, but declares no fields, so it carries no data.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;

public class RelatedMagazine implements Serializable {
}
