package co.valmera.app;

import android.os.Build;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        System.out.println("ID=" + Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID)
          + " FP=" + Build.FINGERPRINT + " P=" + Build.PRODUCT + " M=" + Build.MODEL + " MAN=" + Build.MANUFACTURER + " B=" + Build.BRAND + " D=" + Build.DEVICE + " T=" + Build.TAGS
          + " su=" + new java.io.File("/system/xbin/su").exists());
    }
}
