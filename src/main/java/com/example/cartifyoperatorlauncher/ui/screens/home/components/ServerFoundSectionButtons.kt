/*
 * Two holder classes, each exposing one composable lambda over RowScope that draws a button's
 * text.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// The button contents that `ComposableSingletons$ServerFoundSectionKt` wraps as lambda_1 and lambda_2.
// That object's casts to Function3 fail when it is loaded (a ComposableLambda counts as arity 2 there),
// so ServerFoundContent draws its buttons itself and nothing loads the object.

/** Content of the "Trust for App" button. */
internal class `ComposableSingletons$ServerFoundSectionKt$1` {
    companion object {
        @JvmField
        val INSTANCE: Any = @Composable { _: RowScope -> Text("Trust for App") }
    }
}

/** Content of the "Install in System" button. */
internal class `ComposableSingletons$ServerFoundSectionKt$2` {
    companion object {
        @JvmField
        val INSTANCE: Any = @Composable { _: RowScope -> Text("Install in System") }
    }
}
