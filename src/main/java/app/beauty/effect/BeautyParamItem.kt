/*
 * Turns one slider reading for a beauty type code into settings on beautyParams: the base apply
 * records it, then the when on type picks the degree fields. Most branches copy the reading into
 * currentValue and enable currentOption only above 0.001; some fan one reading out to several
 * fields or scale it, and two also switch autoContrastDegree off. Type 13 is spread over four eye
 * fields by applyEyeEnhance.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams
import kotlin.math.max
import kotlin.math.min

/**
 * Each instance serves one fixed type code; repeated apply calls overwrite the same fields, so the
 * last reading wins.
 */
class BeautyParamItem(type: Int) : EffectParamItem(type) {
    override fun apply(
        mteeEffectParams: MTEEEffectParams,
        value: Float
    ) {
        // Runs first, so the value property holds the latest reading even when no branch below
        // matches.
        super.apply(mteeEffectParams, value)
        // No else branch: an unmatched code leaves every engine field untouched.
        when (type) {
            13 -> {
                applyEyeEnhance(mteeEffectParams, value)
            }
            // 消除法令纹
            1177 -> {
                // Here and in types 28 and 49 currentOption is always true, so a reading of 0
                // keeps the effect on at strength 0.
                mteeEffectParams.beautyParams.laughLineNewDegree.apply {
                    currentValue = value
                    currentOption = true
                }
            }
            // 泪沟
            28 -> mteeEffectParams.beautyParams.tearTroughDegree.apply {
                currentValue = value
                currentOption = true
            }
            27 -> mteeEffectParams.beautyParams.laughLineAlpha.apply {
                currentValue = value
                // Usual rule in most branches: readings of 0, negatives or 0.0005 switch the
                // effect off, yet currentValue still takes them.
                currentOption = value > 0.001f
            }
            // 光效
            19 -> {
                mteeEffectParams.beautyParams.shadowLightDegree.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
                mteeEffectParams.beautyParams.autoContrastDegree.apply {
                    // Only the option is cleared and its currentValue stays; type 11 does the
                    // same.
                    currentOption = false
                }
            }
            99 -> mteeEffectParams.beautyParams.neckLineDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 眼袋
            25 -> mteeEffectParams.beautyParams.removePouchDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 牙齿美白
            16 -> mteeEffectParams.beautyParams.whiteTeethDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 暗部平滑
            49 -> mteeEffectParams.beautyParams.shadowSmoothDegree.apply {
                currentValue = value
                currentOption = true
            }
            // 色斑加深
            90 -> mteeEffectParams.beautyParams.flawDarkenDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 色斑提亮
            89 -> mteeEffectParams.beautyParams.flawBrightenDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 身体去暗沉
            1200 -> mteeEffectParams.beautyParams.bodyDullnessRemoveDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 磨皮
            1000 -> mteeEffectParams.beautyParams.blurDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 皮肤去暗沉
            1179 -> mteeEffectParams.beautyParams.dullnessRemoveDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 祛蓝脸
            1178 -> mteeEffectParams.beautyParams.blueFaceLightenDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 祛痘
            1176 -> mteeEffectParams.beautyParams.acneCleanDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 微纹理
            92 -> mteeEffectParams.beautyParams.textureBlendDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 面部遮瑕
            88 -> mteeEffectParams.beautyParams.facialRemoverDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 遮暇唇彩
            86 -> mteeEffectParams.beautyParams.lipstickRemoverDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 遮暇眼影
            87 -> mteeEffectParams.beautyParams.eyeshadowRemoverDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 全脸深度
            91 -> mteeEffectParams.beautyParams.eyebrowDeepenDegree.apply {
                // All four deepen fields get the same value and threshold; each nested block sets
                // its own receiver.
                currentValue = value
                currentOption = value > 0.001f
                mteeEffectParams.beautyParams.facialDeepenDegree.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
                mteeEffectParams.beautyParams.eyeshadowDeepenDegree.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
                mteeEffectParams.beautyParams.lipstickDeepenDegree.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
            }
            // 皮肤净化
            52 -> mteeEffectParams.beautyParams.skinCleanDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 头发净化
            51 -> mteeEffectParams.beautyParams.hairCleanDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 加深减淡
            48 -> mteeEffectParams.beautyParams.dodgeBurnDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
            // 面部填充
            60 -> {
                mteeEffectParams.beautyParams.appleCheekFillersDegree.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
                mteeEffectParams.beautyParams.chinFillersDegree.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
                mteeEffectParams.beautyParams.eyeSocketFillersDegree.apply {
                    // Eye socket takes 80%, so 0.5 gives 0.4, and its option tests the scaled
                    // value: readings up to 0.00125 leave it off while cheek and chin are on.
                    currentValue = value * 0.8f
                    currentOption = value * 0.8f > 0.001f
                }
            }
            11 -> {
                mteeEffectParams.beautyParams.faceColorDegree.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
                mteeEffectParams.beautyParams.autoContrastDegree.apply {
                    currentOption = false
                }
            }
            10 -> mteeEffectParams.beautyParams.sharpenDegree.apply {
                currentValue = value
                currentOption = value > 0.001f
            }
        }
    }

    /**
     * Two-segment curve split at per (0.35): v1 climbs 0 to 1 over readings 0 to 0.35, and v2
     * climbs 0 to 1 over 0.35 to 1.0. Each field is a*v1 + b*v2, so it is a at 0.35 and a+b at
     * 1.0. Nothing is clamped, so readings above 1 push v2 past 1.
     */
    fun applyEyeEnhance(mteeEffectParams: MTEEEffectParams, value: Float) {
        val start = 0f
        var per = 0.35f
        val end2 = 1f
        var per2 = 0.65f
        val start3 = 0.15f// 亮瞳 起点默认值
        val start4 = 0.4f
        var end3 = 0.45f


        // A value of 0.2 gives 0.571; any value from 0.35 up gives 1.
        var v1 = min(per, value) - start
        v1 /= per - start

        // A value of 0.5 gives 0.15/0.65, about 0.231; 0.35 or less gives 0.
        var v2 = max(start, value - per)
        v2 /= (end2 - per)

        // The terms sum to min(value,0.35) + max(0,value-0.35), which is the reading itself, so
        // brightEyeDegree equals the input; 0.5 gives 0.35 + 0.15.
        var dMeiTongValue = 0.35f * v1 + per2 * v2 + start


        // Gives 0.15 at value 0.35 and 0.25 at 1.0; 0.5 gives about 0.173.
        var dLiangValue = start3 * v1 + 0.1f * v2 + start

        // Gives 0.15 at 0.35 and 0.30 at 1.0, rising faster than dLiangValue past the split.
        var dLiangEyeValue = start3 * v1 + 0.15f * v2 + start


        // Steepest curve: 0.4 at 0.35 and 0.85 at 1.0; 0.2 already gives about 0.229.
        var dLiangYanValue = start4 * v1 + end3 * v2 + start

        mteeEffectParams.beautyParams.brightEyeDegree.apply {
            currentValue = dMeiTongValue
            currentOption = dMeiTongValue > 0.001f
        }
        mteeEffectParams.beautyParams.brightPupilDegree.apply {
            currentValue = dLiangValue
            currentOption = dLiangValue > 0.001f
        }
        mteeEffectParams.beautyParams.clearEyeDegree.apply {
            currentValue = dLiangEyeValue
            currentOption = dLiangEyeValue > 0.001f
        }
        mteeEffectParams.beautyParams.clearPupilDegree.apply {
            currentValue = dLiangYanValue
            currentOption = dLiangYanValue > 0.001f
        }
    }
}
