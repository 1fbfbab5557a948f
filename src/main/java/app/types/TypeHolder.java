/*
 * Declares an empty abstract generic class with one type parameter and no members.
 */
package app.types;

public abstract class TypeHolder <T> {

}
