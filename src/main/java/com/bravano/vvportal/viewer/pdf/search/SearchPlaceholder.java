/*
 * Declares an empty package-private class with no members.
 */
package com.bravano.vvportal.viewer.pdf.search;

class SearchPlaceholder {
}
