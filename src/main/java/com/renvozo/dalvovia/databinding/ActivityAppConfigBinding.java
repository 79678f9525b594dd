/*
 * Abstract data-binding base that takes 26 view arguments and keeps eleven of them as typed final
 * fields, one of them the root ConstraintLayout. The first three constructor arguments go to
 * ViewDataBinding unchanged.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;

public abstract class ActivityAppConfigBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backImage;
    @NonNull
    public final RadioGroup modeGroup;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final SwitchMaterial notifySwitch;
    @NonNull
    public final EditText serverEditText;
    @NonNull
    public final SwitchMaterial autoLoginSwitch;
    @NonNull
    public final TextView versionText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Parameter names do not match the fields they feed, because assignment is by position.
     * backImage comes from headerTitleText, modeGroup from auroraBinding, saveButton from
     * clearStatusText, notifySwitch from root, serverEditText from verifyCodeBinding and
     * autoLoginSwitch from inputText. versionText comes from agreementText, titleText from
     * textText, summaryText from resultText4, footerText from resultText2 and rootLayout from
     * oneKeyBinding.
     */
    public ActivityAppConfigBinding(Object localFieldId, View bindingComponent, int rootLayout,
                                    ConstraintLayout mode, Button clearStatusText, SwitchMaterial root,
                                    ConstraintLayout toolbarBinding, FrameLayout onePassBinding, ConstraintLayout oneKeyBinding,
                                    EditText verifyCodeBinding, ImageView agreementEditText, ImageView headerTitleText,
                                    TextView summaryText, RadioGroup auroraBinding, RadioButton oneKeyText, RadioButton modeText,
                                    RadioButton allText, RadioButton oneKeyBackHome, RadioButton authLayout, SwitchMaterial inputText,
                                    TextView textText, TextView checkText, TextView checkText2, TextView agreementText,
                                    TextView intentText, TextView resultText, TextView resultText2, TextView resultText3,
                                    TextView resultText4) {
        super((Object)localFieldId, bindingComponent, rootLayout);
        this.backImage = headerTitleText;
        this.modeGroup = auroraBinding;
        this.saveButton = clearStatusText;
        this.notifySwitch = root;
        this.serverEditText = verifyCodeBinding;
        this.autoLoginSwitch = inputText;
        this.versionText = agreementText;
        this.titleText = textText;
        // The summaryText field takes the resultText4 argument, not the argument named
        // summaryText. Reordering arguments to match names would change which view this field
        // holds.
        this.summaryText = resultText4;
        this.footerText = resultText2;
        this.rootLayout = oneKeyBinding;
    }
}
