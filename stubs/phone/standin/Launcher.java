// Stand-in for the host that starts the app: under Robolectric, with the stand-in phone, it creates
// the application, then the launcher activity that the manifest names, and prints what the home
// screen shows. Run it with: mvn -q test -Dtest=Launcher
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandInPhone.install();
        Application application = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        ResolveInfo launcher = application.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
        // Tasks posted to the main looper run under Robolectric only when it is idled, unlike on a
        // phone, where they run as they come.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + application.getClass().getName() + ", then " + activityClass.getName());
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
