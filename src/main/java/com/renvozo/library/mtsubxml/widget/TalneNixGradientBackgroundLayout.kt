package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The container of the product cards and promotion banners; GradientStrokeLayout draws its stroke.
 * A ConstraintLayout: the product adapter takes the upgrade button's GradientStrokeLayout as one.
 */
open class TalneNixGradientBackgroundLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)
