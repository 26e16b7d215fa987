/*
 * Declares a generic interface with no members and two type parameters, T and V.
 */
package property

interface ReadWriteProperty<T, V>
