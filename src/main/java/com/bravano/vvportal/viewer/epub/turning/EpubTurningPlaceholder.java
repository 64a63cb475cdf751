/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.bravano.vvportal.viewer.epub.turning;

class EpubTurningPlaceholder {
}
