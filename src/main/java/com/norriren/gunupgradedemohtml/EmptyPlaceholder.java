/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norriren.gunupgradedemohtml;

class EmptyPlaceholder {
}
