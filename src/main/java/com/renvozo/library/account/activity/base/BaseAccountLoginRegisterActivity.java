package com.renvozo.library.account.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.activity.SwitchAccountActivity;
import com.renvozo.library.account.open.livedata.AccountEventListener;
import com.renvozo.library.account.util.MeltaZaLog;

import account.activity.AccountActivityStack;
import account.access.AccountAnalytics;
import shared.account.sdk.core.event.AccountSdkActivityFinishEvent;
import shared.account.sdk.core.event.LoginSuccessEvent;
import shared.account.sdk.core.event.PhoneAuthLoginFailedEvent;
import shared.account.sdk.core.event.PhoneAuthLoginSuccessEvent;
import shared.account.sdk.core.event.RegisterSuccessEvent;
import shared.account.sdk.core.event.SwitchAccountEnterEvent;
import shared.account.sdk.core.event.bind.BindEvent;
import shared.account.sdk.core.open.AccountEventHub;
import account.event.AccountLiveEvent;
import shared.account.sdk.core.result.ActivityResultHandler;

import java.util.Stack;

import messaging.bus.core.MessageBus;

public class BaseAccountLoginRegisterActivity extends BaseMeltaZaActivity {
    public Stack<Fragment> fragmentStack;

    public int getEventId() {
        return -1;
    }

    public int getBindType() {
        return -1;
    }

    /** Whether this screen plays its own exit animation (the half-screen hosts do). */
    public boolean hasExitAnimation() {
        return false;
    }

    public int getFragmentCount() {
        // 0 before any fragment has been pushed.
        return fragmentStack != null ? fragmentStack.size() : 0;
    }

    @Nullable
    public Fragment getTopFragment() {
        if (fragmentStack != null && !fragmentStack.isEmpty()) {
            return fragmentStack.peek();
        }
        return null;
    }

    @Nullable
    public Fragment popFragment() {
        if (fragmentStack != null && !fragmentStack.isEmpty()) {
            return fragmentStack.pop();
        }
        return null;
    }

    public void pushFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragmentStack == null) {
            fragmentStack = new Stack<>();
        }
        // Null fragments and fragments already in the stack are ignored. The stack is created on
        // first push.
        if (!fragmentStack.contains(fragment)) {
            fragmentStack.push(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultHandler.handle(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountActivityStack.add(this);
        AccountEventHub.getEventLiveData().observeForever(accountEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with observeForever in onCreate. That observer is not tied to a lifecycle, so
        // without this the listener and the activity it references stay registered.
        AccountEventHub.getEventLiveData().removeObserver(accountEventListener);

        int totalActivity = AccountActivityStack.getActivityCount(this);
        int bindActivity = AccountActivityStack.getActivityCountOfType(this, 11);
        // Reports only when this is the last non-bind activity left, counting itself. Type 11
        // activities are left out of the count. Example: total 3 with bind 2 gives 1, so it
        // reports.
        boolean shouldReportScreen = (totalActivity - bindActivity) == 1;
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("check post AccountSdkActivityFinishEvent , total = " + totalActivity + " , bind = " + bindActivity);
        }
        if (shouldReportScreen) {
            AccountAnalytics.Companion.setScenesEnter(null);
            // -1 is the default from getEventId; subclasses that keep it post no finish event.
            if (getEventId() != -1) {
                AccountSdkActivityFinishEvent eventMeltaZaActivityFinish = new AccountSdkActivityFinishEvent(getEventId(), this.getClass().getSimpleName());
                // The same finish event goes to both the live data, as type 5, and the message
                // bus.
                AccountEventHub.getEventLiveData().setValue(new AccountLiveEvent(5, eventMeltaZaActivityFinish));
                MessageBus.getDefault().post(eventMeltaZaActivityFinish);
            }
        }
        // Must follow the counting above, since both counts include this activity while it is
        // still in the stack.
        AccountActivityStack.remove(this);
        if (fragmentStack != null) {
            fragmentStack.clear();
        }
    }

    public final AccountEventListener accountEventListener = new AccountEventListener() {
        @Override
        public void onAccountFlowFinished(boolean needReportSuccess) {
            super.onAccountFlowFinished(needReportSuccess);
            hideKeyboard();
            // A SwitchAccountActivity stays open unless success is to be reported. Every other
            // activity finishes.
            if (needReportSuccess || !(BaseAccountLoginRegisterActivity.this instanceof SwitchAccountActivity)) {
                BaseAccountLoginRegisterActivity.this.finish();
            }
        }

        @Override
        public void onPhoneAuthLoginSuccess(boolean shouldShow, @Nullable PhoneAuthLoginSuccessEvent phoneAuthLoginSucceed, @Nullable SwitchAccountEnterEvent switchAccountEnterArgs) {
            super.onPhoneAuthLoginSuccess(shouldShow, phoneAuthLoginSucceed, switchAccountEnterArgs);
            if (switchAccountEnterArgs != null) {
                // With no switch-account args nothing finishes. Otherwise all activities but the
                // one named in the args close.
                if (switchAccountEnterArgs.getActivity() != BaseAccountLoginRegisterActivity.this) {
                    BaseAccountLoginRegisterActivity.this.finish();
                }
            }
        }

        @Override
        public void onRegisterSuccess(@NonNull RegisterSuccessEvent labelArgs) {
            super.onRegisterSuccess(labelArgs);
            hideKeyboard();
            if (labelArgs.activity != BaseAccountLoginRegisterActivity.this) {
                BaseAccountLoginRegisterActivity.this.finish();
            }
        }

        @Override
        public void onLoginSuccess(@NonNull LoginSuccessEvent labelArgs) {
            super.onLoginSuccess(labelArgs);
            hideKeyboard();
            if (labelArgs.activity != BaseAccountLoginRegisterActivity.this) {
                BaseAccountLoginRegisterActivity.this.finish();
            }
        }

        @Override
        public void onBindFinished(@NonNull BindEvent args) {
            super.onBindFinished(args);
            // 仅绑定页处理的事件
            if (args.isBindScene() && getBindType() != 11) {
                return;
            }
            // The activity that raised the event is never finished here. A SwitchAccountActivity
            // also stays open.
            if (args.getActivity() != BaseAccountLoginRegisterActivity.this) {
                if (!(BaseAccountLoginRegisterActivity.this instanceof SwitchAccountActivity)) {
                    BaseAccountLoginRegisterActivity.this.finish();
                }
            }
        }

        @Override
        public void onPhoneAuthLoginFailed(@NonNull PhoneAuthLoginFailedEvent phoneAuthLoginFailedEventArgs) {
            super.onPhoneAuthLoginFailed(phoneAuthLoginFailedEventArgs);
            // Finishes every activity except the one whose phone auth failed.
            if (phoneAuthLoginFailedEventArgs.getActivity() != BaseAccountLoginRegisterActivity.this) {
                BaseAccountLoginRegisterActivity.this.finish();
            }
            hideKeyboard();

        }

        @NonNull
        @Override
        public String toString() {
            // Delegates to the activity, so the listener prints as the activity it belongs to.
            return BaseAccountLoginRegisterActivity.this.toString();
        }
    };
}
