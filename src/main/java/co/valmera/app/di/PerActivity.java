package co.valmera.app.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/** The life of one screen's injector. */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerActivity {
}
