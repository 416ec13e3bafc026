/*
 * Reads a permission-request result Intent and pairs each requested permission name with whether
 * it was granted. The pairs go to j4.a_2.i0 only when resultCode is -1 (Activity.RESULT_OK), the
 * Intent is non-null and both extras are present. Otherwise the method returns x3.c_2.b.
 */
package app.result.contract;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class RequestMultiplePermissions extends android.support.v4.media.a_2 {
    @Override
    public final Object l(Intent intent, int resultCode) {
        Map emptyResult = x3.c_2.b;
        if (resultCode == -1 && intent != null) {
            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if (grantResults == null || permissions == null) {
                return emptyResult;
            }
            ArrayList grantedList = new ArrayList(grantResults.length);
            for (int grantResult : grantResults) {
                // 0 is PackageManager.PERMISSION_GRANTED, so grant results {0, -1} become [true,
                // false].
                grantedList.add(Boolean.valueOf(grantResult == 0));
            }
            ArrayList permissionList = new ArrayList();
            // Null names are dropped before pairing, so pairing is by position among the non-null
            // names.
            for (String permission : permissions) {
                if (permission != null) {
                    permissionList.add(permission);
                }
            }
            Iterator permissionIterator = permissionList.iterator();
            Iterator grantedIterator = grantedList.iterator();
            ArrayList pairs = new ArrayList(Math.min(permissionList.size(), grantedList.size()));
            // Pairing stops at the shorter list; for example, 3 names and 2 grant results give 2
            // pairs.
            while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
                pairs.add(new w3.a_2(permissionIterator.next(), grantedIterator.next()));
            }
            return j4.a_2.i0(pairs);
        }
        return emptyResult;
    }
}
