/*
 * Builds a permission-request Intent carrying an array of permission names, checks on the spot
 * whether every requested permission is already granted, and turns the returned grant results into
 * a map from permission name to granted flag. The Object overloads cast their input to String[]
 * and delegate to the typed methods. The Intent is built in Companion, which
 * RequestSinglePermission also calls, so both contracts put the names under the same extra key.
 * getSynchronousResult yields a map Result only when all permissions are granted or none were
 * asked for, and null otherwise; parseResult reads the names and grant codes back from the
 * returned Intent.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import app.collections.ArrayHelper;
import app.collections.CollectionHelper;
import app.collections.MapHelper;
import app.compat.ColorStateHelper;
import app.pairs.Tuples;
import app.pairs.ValuePair;
import app.ranges.RangeHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ResultContract {
    public static final class Companion {
        public final Intent createIntent(String[] input) {
            // The names go under the same PERMISSIONS extra key that parseResult later reads back.
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            return intent;
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    @Override
    public Intent createIntent(Context context, Object input) {
        // Any input that is not a String[] fails here with a ClassCastException.
        return createIntent(context, (String[]) input);
    }

    @Override
    public ResultContract.Result getSynchronousResult(Context context, Object input) {
        return checkPermissions(context, (String[]) input);
    }

    public Intent createIntent(Context context, String[] input) {
        return Companion.createIntent(input);
    }

    public ResultContract.Result checkPermissions(Context context, String[] input) {
        // An empty request returns a Result wrapping an empty map rather than null, so there is
        // always an answer when nothing is asked.
        if (input.length == 0) {
            return new ResultContract.Result(MapHelper.emptyMap());
        } else {
            int length = input.length;
            boolean allGranted = true;
            for (int i = 0; i < length; i++) {
                String permission = input[i];
                // Because of the &&, once one check fails, checkPermission is no longer called for
                // the remaining names; a return of 0 counts as granted.
                allGranted = allGranted && (ColorStateHelper.checkPermission(context, permission) == 0);
            }
            if (allGranted) {
                // A LinkedHashMap keeps the input order, and a duplicated name collapses into a
                // single entry.
                LinkedHashMap granted = new LinkedHashMap(RangeHelper.atLeast(MapHelper.capacityFor(input.length), 16));
                for (String permission : input) {
                    ValuePair pair = Tuples.pairOf(permission, Boolean.TRUE);
                    granted.put(pair.getFirst(), pair.getSecond());
                }
                return new ResultContract.Result(granted);
            } else {
                // Null means at least one permission is not yet granted.
                return null;
            }
        }
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; any other code, such as a cancel, gives an empty map.
        if (resultCode != -1) {
            return MapHelper.emptyMap();
        }
        if (intent == null) {
            return MapHelper.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults != null && permissions != null) {
            ArrayList<Boolean> mapped = new ArrayList<>(grantResults.length);
            for (int result : grantResults) {
                // 0 is PackageManager.PERMISSION_GRANTED, so for example grant codes [0, -1]
                // become [true, false].
                mapped.add(result == 0);
            }
            // Each name is paired with the flag from the same position, so names [A, B] with codes
            // [0, -1] give {A=true, B=false}.
            return MapHelper.fromPairs(CollectionHelper.zip(ArrayHelper.toList(permissions), mapped));
        }
        return MapHelper.emptyMap();
    }
}
