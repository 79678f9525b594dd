/*
 * A Dialog that wraps each cancel, dismiss, key and show listener in a wrapper holding only a
 * WeakReference, so the dialog does not keep the listener alive. Once the listener has been
 * collected, its callback is skipped; the key wrapper then returns false, meaning the key is not
 * handled. Callers must keep their own strong reference to a listener, or its callbacks may stop
 * silently. A null listener is still wrapped, so the platform gets a non-null wrapper whose
 * callbacks do nothing.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class SafeDialog extends Dialog {
	public SafeDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public void setOnCancelListener(@Nullable OnCancelListener listener) {
		super.setOnCancelListener(new CancelListenerWrapper(listener));
	}

	@Override
	public void setOnDismissListener(@Nullable OnDismissListener listener) {
		super.setOnDismissListener(new DismissListenerWrapper(listener));
	}

	@Override
	public void setOnKeyListener(@Nullable OnKeyListener listener) {
		super.setOnKeyListener(new KeyListenerWrapper(listener));
	}

	@Override
	public void setOnShowListener(@Nullable OnShowListener listener) {
		super.setOnShowListener(new ShowListenerWrapper(listener));
	}


	public static class CancelListenerWrapper implements OnCancelListener {
		public final WeakReference<OnCancelListener> listenerRef;
		public CancelListenerWrapper(OnCancelListener o){
			listenerRef=new WeakReference<>(o);
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			if(listenerRef.get()!=null) listenerRef.get().onCancel(dialogInterface);
		}
	}

	public static class DismissListenerWrapper implements OnDismissListener {
		public final WeakReference<OnDismissListener> listenerRef;
		public DismissListenerWrapper(OnDismissListener o){
			listenerRef=new WeakReference<>(o);
		}

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			if(listenerRef.get()!=null) listenerRef.get().onDismiss(dialogInterface);
		}
	}


	public static class KeyListenerWrapper implements OnKeyListener {
		public final WeakReference<OnKeyListener> listenerRef;

		public KeyListenerWrapper(OnKeyListener o) {
			listenerRef = new WeakReference<>(o);
		}

		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
			final OnKeyListener listener = listenerRef.get();
			if (listener != null) {
				return listener.onKey(dialogInterface, keyCode, keyEvent);
			}
			return false;
		}
	}



	public static class ShowListenerWrapper implements OnShowListener{
		public final WeakReference<OnShowListener> listenerRef;
		public ShowListenerWrapper(OnShowListener o){
			listenerRef=new WeakReference<>(o);
		}

		@Override
		public void onShow(DialogInterface dialogInterface) {
			if(listenerRef.get()!=null) listenerRef.get().onShow(dialogInterface);
		}
	}
}
