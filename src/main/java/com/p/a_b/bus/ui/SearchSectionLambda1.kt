package com.p.a_b.bus.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.f0_2
import androidx.compose.foundation.layout.g0_2
import androidx.compose.foundation.layout.h_2
import androidx.compose.foundation.layout.i0_2
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.d_2
import androidx.compose.runtime.p1_2
import androidx.compose.ui.b_2
import androidx.compose.ui.f_2
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import o0.g_2
import o0.r_2

/**
 * 搜索卡片内容：一行提示文字
 */
internal object SearchSectionLambda1 : Function3<h_2, androidx.compose.runtime.h_2, Int, Unit> {
    override operator fun invoke(
        cardScope: h_2,
        composer: androidx.compose.runtime.h_2,
        changed: Int
    ) {
        // When 0x10 is the only bit of mask 0x51 set and composer.i() is true, the whole row is
        // bypassed through composer.H().
        if (((changed and 0x51) == 0x10) && composer.i()) {
            composer.H()
        } else {
            if (ComposerKt.K()) {
                ComposerKt.V(
                    -884274261,
                    changed,
                    -1,
                    "com.p.a_b.bus.ui.ComposableSingletons\$SearchSectionKt.lambda-1.<anonymous> (SearchSection.kt:266)"
                )
            }
            val modifier = f_2.a
            val rowModifier = SizeKt.f(modifier, 0.0f, 1, null)
            val verticalAlignment = b_2.a.i()
            // 内联展开的 Row 布局
            composer.x(693286680)
            val measurePolicy = RowKt.a(Arrangement.a.g(), verticalAlignment, composer, 48)
            composer.x(-1323940314)
            val compositeKeyHash = androidx.compose.runtime.f_2.a(composer, 0)
            val localMap = composer.o()
            val nodeCompanion = ComposeUiNode.d1
            val factory = nodeCompanion.a()
            val skippableUpdate = LayoutKt.c(rowModifier)
            // If composer.j() is not a d_2, f_2.c() runs before composer.E().
            if (composer.j() !is d_2<*>) {
                androidx.compose.runtime.f_2.c()
            }
            composer.E()
            // composer.f() picks between passing factory to composer.y and calling composer.p().
            if (composer.f()) {
                composer.y(factory)
            } else {
                composer.p()
            }
            val updater = Updater.a(composer)
            Updater.c(updater, measurePolicy, nodeCompanion.e())
            Updater.c(updater, localMap, nodeCompanion.g())
            val setCompositeKeyHash = nodeCompanion.b()
            // The key hash is written only when updater.f() is true or the stored value differs,
            // so an unchanged hash causes no write.
            if (updater.f() || updater.z() != compositeKeyHash) {
                updater.q(compositeKeyHash)
                updater.I(compositeKeyHash, setCompositeKeyHash)
            }
            skippableUpdate.invoke(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.x(2058660585)
            val rowScope = g0_2.a
            i0_2.a(
                SizeKt.y(
                    modifier,
                    g_2.f(16)
                ),
                composer,
                6
            )
            TextKt.c(
                text = "搜索路线、站点、目的地",
                modifier = null,
                color = androidx.compose.ui.graphics.g0_2.d(4279440405L),
                fontSize = r_2.e(12),
                fontStyle = null,
                fontWeight = null,
                fontFamily = null,
                letterSpacing = 0L,
                textDecoration = null,
                textAlign = null,
                lineHeight = 0L,
                overflow = 0,
                softWrap = false,
                maxLines = 0,
                minLines = 0,
                onTextLayout = null,
                style = null,
                composer = composer,
                changed = 3462,
                changed1 = 0,
                mask0 = 131058
            )
            i0_2.a(
                f0_2.b(
                    rowScope,
                    modifier,
                    1.0f,
                    false,
                    2,
                    null
                ),
                composer,
                0
            )
            // These four closing calls follow the three composer.x calls and composer.E() in
            // reverse order. Keep both sides matched when editing.
            composer.Q()
            composer.r()
            composer.Q()
            composer.Q()
            // Uses the same ComposerKt.K() check that guarded ComposerKt.V above.
            if (ComposerKt.K()) {
                ComposerKt.U()
            }
        }
    }
}
