package androidx.databinding;

/**
 * The app's data-binding component. The binding adapters of this app (app.binding.BindingAdapters)
 * are static, so the component hands out no adapter instances.
 */
public interface DataBindingComponent {
}
