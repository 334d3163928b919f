package androidx.databinding;

/**
 * Generated-glue stand-in for the interface the data-binding compiler writes; this app has no binding
 * adapters that need a component.
 */
public interface DataBindingComponent {
}
