/*
 * Empty type with no fields or methods of its own.
 */
package com.tortetec.util;

public class ProfileItem {
}
