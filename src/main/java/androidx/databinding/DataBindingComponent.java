package androidx.databinding;

/**
 * The app's binding component. All of its binding adapters are static, so it asks for none.
 */
public interface DataBindingComponent {
}
