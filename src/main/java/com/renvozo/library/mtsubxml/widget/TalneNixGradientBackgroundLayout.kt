package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The container of the product cards and promotion banners; GradientStrokeLayout draws its stroke. */
open class TalneNixGradientBackgroundLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
