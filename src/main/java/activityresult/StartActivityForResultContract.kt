/*
 * Passes the caller's Intent through unchanged and wraps the returned result code and data Intent
 * in an ActivityResult.
 */
package activityresult

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class StartActivityForResultContract : ActivityResultContract<Intent,ActivityResult?>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult? {
        return ActivityResult(resultCode,intent)
    }

    companion object
}
