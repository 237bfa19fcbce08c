/*
 * Keeps one value for a delegated property; setValue stores the new value before handing old and
 * new to the subclass hook, so the hook reads the updated value.
 */
package delegates

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) : PropertyDelegate {
    
    private var value: V = initialValue
    
    protected abstract fun onValueChanged(property: KProperty<*>, oldValue: V, newValue: V)
    
    public override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }
    
    fun setValue(property: KProperty<*>, value: V) {
        val oldValue = this.value
        this.value = value
        onValueChanged(property, oldValue, value)
    }
}
