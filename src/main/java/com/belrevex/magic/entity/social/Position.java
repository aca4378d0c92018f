/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.belrevex.magic.entity.social;

public class Position {
}
