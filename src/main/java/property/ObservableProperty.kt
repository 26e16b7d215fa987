/*
 * Abstract holder of a mutable value that shows that value in toString.
 */
package property

abstract class ObservableProperty<V>(private var value: V) : ReadWriteProperty<Any?, V> {
    override fun toString(): String = "ObservableProperty(value=$value)"
}
