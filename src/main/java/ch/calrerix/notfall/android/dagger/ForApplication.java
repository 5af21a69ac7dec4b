package ch.calrerix.notfall.android.dagger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Provides the application context. Use this tag in combination with a {@link android.content.Context} argument in the
 * provides method of the module.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication
{
}
