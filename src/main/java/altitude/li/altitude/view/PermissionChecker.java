/*
 * Reports whether any of a set of runtime permissions is denied to the app.
 */
package altitude.li.altitude.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

//权限检查
public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context){
        // Keeping the application context means the checker does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    //判断是否有权限
    private boolean isPermissionDenied(String permission){
        return ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_DENIED;
    }

    /**
     * Stops at the first denied permission; with no arguments it returns false.
     */
    public boolean hasAnyPermissionDenied(String... permissions){
        boolean b=false;
        for (String p:permissions) {
            if(isPermissionDenied(p)){
                b=true;
                break;
            }
        }
        return b;
    }
}
