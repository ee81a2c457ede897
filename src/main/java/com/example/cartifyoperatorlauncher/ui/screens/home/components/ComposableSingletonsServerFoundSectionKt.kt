/*
 * Holds three row-scoped composable lambdas as shared single instances, built once when the object
 * loads and reused in every composition. Each is wrapped by composableLambdaInstance with tracking
 * off, then cast to the function type taking row scope, composer and change flags that a
 * row-content slot expects.
 */
package com.example.cartifyoperatorlauncher.ui.screens.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$ServerFoundSectionKt` {
    /**
     * The first argument is a fixed key that identifies this lambda's group in the composition.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-202404978, false,
        `ComposableSingletons$ServerFoundSectionKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1662129467, false,
        `ComposableSingletons$ServerFoundSectionKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    // Content of the "Try Again" button: refresh icon, gap, label
    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-162407991, false, @Composable { _: RowScope ->
        Icon(Icons.Default.Refresh, null, Modifier.size(18.dp))
        // The 8 dp gap keeps the 18 dp icon apart from the label.
        Spacer(Modifier.width(8.dp))
        Text("Try Again")
    }) as Function3<RowScope, Composer, Int, Unit>
}
