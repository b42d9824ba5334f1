package com.welrovan.smart.android.beta.dytheme

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class DySearchThemeActivitySamAndroidxLifecycleObserverClosure0(
  private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {

  override fun onChanged(value: Any?) {
    function(value)
  }

  override fun equals(other: Any?): Boolean {
    if (other !is Observer<*> || other !is FunctionAdapter) return false
    return getFunctionDelegate() == other.getFunctionDelegate()
  }

  override fun getFunctionDelegate(): Function<*> = function

  override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
