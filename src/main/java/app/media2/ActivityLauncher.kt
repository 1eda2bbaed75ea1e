/*
 * Wraps an Activity Result API registration so that one contract can be launched many times, each
 * with its own callback. The constructor registers with the caller at once, so the AndroidX rule
 * applies: an instance must be created before the caller reaches the started state. Each result
 * goes to the constructor's callback and then to the callback stored by the latest launch(). The
 * Factory methods only fill in defaults, and createForIntent uses StartActivityForResult.
 */
package app.media2

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

class ActivityLauncher<Input, Result>(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<Input, Result>,
    onResult: ((Result) -> Unit)?
) {
    private var launcher: ActivityResultLauncher<Input>? = null
    /**
     * Holds only the callback from the most recent launch(). Nothing clears it after a result is
     * delivered.
     */
    private var callback: ((Result) -> Unit)? = null

    init {
        // The result goes first to the constructor's callback, then to the one given to launch()
        launcher = caller.registerForActivityResult(contract) { result ->
            onResult?.invoke(result)
            invokeCallback(result)
        }
    }

    /**
     * The callback is stored before launching so that it is in place when the result arrives.
     * Passing null clears the earlier callback. Launching again before a result arrives replaces
     * the first callback, so the first caller is never called.
     */
    fun launch(input: Input, onResult: ((Result) -> Unit)?) {
        callback = onResult
        launcher?.launch(input)
    }

    private fun invokeCallback(result: Result) {
        callback?.invoke(result)
    }

    companion object Factory {
        fun createForIntent(caller: ActivityResultCaller): ActivityLauncher<Intent, ActivityResult> {
            return create(caller, ActivityResultContracts.StartActivityForResult())
        }

        fun <Input, Result> create(
            caller: ActivityResultCaller,
            contract: ActivityResultContract<Input, Result>
        ): ActivityLauncher<Input, Result> {
            return createWith(caller, contract, null)
        }

        fun <Input, Result> createWith(
            caller: ActivityResultCaller,
            contract: ActivityResultContract<Input, Result>,
            callback: ((Result) -> Unit)?
        ): ActivityLauncher<Input, Result> {
            return ActivityLauncher(caller, contract, callback)
        }
    }
}
