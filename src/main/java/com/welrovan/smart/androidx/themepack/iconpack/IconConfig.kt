/*
 * Holds the icon type and the nested icon-pack model for background, logo and effects, with a
 * default for every field so that an empty config is still usable.
 */
package com.welrovan.smart.androidx.themepack.iconpack

import com.welrovan.smart.androidx.themepack.iconpack.models.Background
import com.welrovan.smart.androidx.themepack.iconpack.models.ColorAdjustment
import com.welrovan.smart.androidx.themepack.iconpack.models.Design
import com.welrovan.smart.androidx.themepack.iconpack.models.Fill
import com.welrovan.smart.androidx.themepack.iconpack.models.Fx
import com.welrovan.smart.androidx.themepack.iconpack.models.IconPack
import com.welrovan.smart.androidx.themepack.iconpack.models.IconShape
import com.welrovan.smart.androidx.themepack.iconpack.models.ImgFill
import com.welrovan.smart.androidx.themepack.iconpack.models.ImgInnerShadow
import com.welrovan.smart.androidx.themepack.iconpack.models.ImgLongShadow
import com.welrovan.smart.androidx.themepack.iconpack.models.ImgShadow
import com.welrovan.smart.androidx.themepack.iconpack.models.ImgStroke
import com.welrovan.smart.androidx.themepack.iconpack.models.InnerShadow
import com.welrovan.smart.androidx.themepack.iconpack.models.Logo
import com.welrovan.smart.androidx.themepack.iconpack.models.Move
import com.welrovan.smart.androidx.themepack.iconpack.models.Resize
import com.welrovan.smart.androidx.themepack.iconpack.models.Shadow
import com.welrovan.smart.androidx.themepack.iconpack.models.Stroke

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Gson
 * uses. Fields missing from the JSON therefore keep these defaults.
 */
data class IconConfig(
    var type: IconType = IconType.ADAPTIVE,
    val iconPack: IconPack = IconPack(
        "",
        0,
        Background(
            1.0f,
            1.0f,
            Fill(0.0, "#000000", "#000000", 0, 0.5f, 0.5f, 0, true),
            Shadow(false, 1.0f, "#000000", 1.0f, 255, 1.0f),
            IconShape(0.0f, 22.0f, 0, 6, Shape.CIRCLE),
            Resize(1.0f, 1.0f, 1.0f, 1.0f),
            Stroke("#FF0000", 1.0f, 1),
            InnerShadow(1.0f, 1.0f, 1.0f, 0, "#000000", false)
        ),
        Logo(
            ColorAdjustment(0.0f, 0.0f, 0.0f),
            Design(0, 3, type, 0, 0.8f),
            ImgFill(0.0, "#FFFFFF", "#FFFFFF", 1.0f, 0.5f, 0.5f, 0, false),
            Move(0.0f, 0.0f, 0),
            ImgStroke(1.0f, 255, "#000000"),
            ImgShadow(1.0f, 1.0f, 1.0f, 0, false),
            ImgInnerShadow(0.0f, 0.0f, 0.0f, 0, "#000000", false),
            ImgLongShadow(0.0f, 0.0f, 0, false)
        ),
        Fx(0, 0)
    ),

    )
