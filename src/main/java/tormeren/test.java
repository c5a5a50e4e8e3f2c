/*
 * Declares an empty class with no members in this package.
 */
package tormeren;

public class test {
}
