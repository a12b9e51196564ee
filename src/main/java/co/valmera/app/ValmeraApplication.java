package co.valmera.app;

import android.app.Application;

public class ValmeraApplication extends Application {
}
