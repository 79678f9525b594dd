/*
 * Holds the action that runs once the login check passes: it starts the allot request on the
 * callback's command, with that command's current activity and the model's template id, login flag
 * and source.
 */
package com.renvozo.finance.jsbridge;

public class ModelRunnable implements Runnable {

    public final ModelCallback callback;
    public final NetFlowAllotCommand.Model model;

    public ModelRunnable(final ModelCallback cb, final NetFlowAllotCommand.Model m) {
        this.callback = cb;
        this.model = m;
    }

    @Override
    public void run() {
        callback.command.requestAllot(callback.command.getActivity(), model.template_id, model.login, model.from);
    }
}
