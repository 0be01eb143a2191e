/*
 * Declares an empty package-private class with no fields or methods.
 */
package renvanix;

class Viewer$1
{
}
