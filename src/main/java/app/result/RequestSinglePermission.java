/*
 * Single-permission counterpart of RequestMultiplePermissions. It wraps the one name in a
 * one-element array for the shared request Intent. It answers synchronously with Result(TRUE) when
 * the permission is already granted, or null otherwise. It reduces the returned grant codes to one
 * Boolean.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import app.compat.ColorStateHelper;

public final class RequestSinglePermission extends ResultContract {
    @Override
    public Intent createIntent(Context context, Object input) {
        return createIntent(context, (String) input);
    }

    @Override
    public ResultContract.Result getSynchronousResult(Context context, Object input) {
        return checkPermission(context, (String) input);
    }

    public Intent createIntent(Context context, String input) {
        return RequestMultiplePermissions.Companion.createIntent(new String[]{input});
    }

    public ResultContract.Result checkPermission(Context context, String input) {
        // A return of 0 from checkPermission means granted, which is the only case that yields a
        // Result.
        return ColorStateHelper.checkPermission(context, input) == 0 ? new ResultContract.Result(Boolean.TRUE) : null;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        Boolean result;
        // A missing Intent or any result code other than -1 (RESULT_OK) gives FALSE.
        if (intent != null && resultCode == -1) {
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            result = false;
            // The result is true as soon as any code is 0. For example, [-1, 0] stops at index 1
            // with true, while a missing or all non-zero array stays false.
            if (grantResults != null) {
                int granted = 0;
                while (granted < grantResults.length) {
                    if (grantResults[granted] == 0) {
                        result = true;
                        break;
                    }
                    granted++;
                }
            }
            return result;
        }
        return Boolean.FALSE;
    }
}
