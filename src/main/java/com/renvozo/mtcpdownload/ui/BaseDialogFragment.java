package com.renvozo.mtcpdownload.ui;

import androidx.fragment.app.DialogFragment;

/**
 * The base of the download SDK's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {
}
