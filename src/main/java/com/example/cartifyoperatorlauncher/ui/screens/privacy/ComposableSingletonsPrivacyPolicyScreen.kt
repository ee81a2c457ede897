/*
 * Builds four composable lambdas once, when the object initializes, each wrapping a singleton
 * INSTANCE and cast to a fixed function type.
 */
package com.example.cartifyoperatorlauncher.ui.screens.privacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the privacy policy screen.
object `ComposableSingletons$PrivacyPolicyScreenKt` {

    /**
     * The first argument is the lambda's key and false is the tracked flag; the cast only fixes
     * the static type to Composer plus an Int.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1684488452, false, `ComposableSingletons$PrivacyPolicyScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-691917819, false, `ComposableSingletons$PrivacyPolicyScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * The ColumnScope parameter comes first, so this fits where column content lambdas are
     * expected.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_3: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(1744664747, false, `ComposableSingletons$PrivacyPolicyScreenKt$3`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

    /**
     * PaddingValues comes first, matching content lambdas that are handed padding.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_4: Function3<PaddingValues, Composer, Int, Unit> = composableLambdaInstance(1636651411, false, `ComposableSingletons$PrivacyPolicyScreenKt$4`.INSTANCE) as Function3<PaddingValues, Composer, Int, Unit>
}
