/*
 * Abstract base for view hosts that apply view state; it adds nothing.
 */
package app.mvp.host;

import app.mvp.view.ViewStateApplier;

public abstract class MvpViewHost implements ViewStateApplier {
}
