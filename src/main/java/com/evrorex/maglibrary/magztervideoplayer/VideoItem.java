/*
 * Declares no fields or methods, so an instance carries only its identity.
 */
package com.evrorex.maglibrary.magztervideoplayer;

public class VideoItem {
}
