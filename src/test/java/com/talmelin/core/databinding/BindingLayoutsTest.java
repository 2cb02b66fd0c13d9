/*
 * Inflates every generated view-binding class in the databinding package, so a layout whose views
 * no longer match its binding fails here. It builds a themed inflater whose factory checks that
 * each <fragment> tag names a Fragment subclass and replaces the tag with an empty FrameLayout. It
 * lists the Binding class files found on the classpath for the package and calls each class's
 * static inflate(LayoutInflater) by reflection. Failures are collected rather than thrown, so one
 * run reports every broken layout, and a final count pins how many bindings exist.
 */
package com.talmelin.core.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.gtreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    /** Each Binding's inflate finds every view it binds with its type, or throws. */
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The project's views read the app config while they are built, as after BaseApplication.onCreate.
        LocalizationManager.getInstance().init(app);
        ConfigManager.getInstance().init(app);
        // The AppTheme wrapper supplies the theme attributes the layouts refer to. The inflater is
        // cloned because setFactory2 throws when an inflater already has a factory, and a clone
        // starts without one.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        // Outside an activity no fragment host reads <fragment>: check the class it names and stand in a frame.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                // Returning null lets the inflater build every other tag in its normal way.
                if (!"fragment".equals(name)) return null;
                // The fragment class is read from the android:name attribute, looked up by the
                // Android namespace.
                String cls = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                try {
                    assertTrue(cls, Fragment.class.isAssignableFrom(Class.forName(cls)));
                } catch (ClassNotFoundException e) {
                    // A missing class becomes an AssertionError, which the loop below records as a
                    // failure for that binding.
                    throw new AssertionError(cls, e);
                }
                return new FrameLayout(c);
            }

            @Override
            public View onCreateView(String name, Context c, AttributeSet attrs) {
                return onCreateView(null, name, c, attrs);
            }
        });
        Set<String> names = new TreeSet<>();
        // Each resource URL is turned into a File, so the compiled classes must sit in a directory
        // on the classpath, not inside a jar.
        for (URL url : Collections.list(getClass().getClassLoader().getResources("com/talmelin/core/databinding"))) {
            for (String f : new File(url.toURI()).list()) {
                // Cuts the six characters of ".class", e.g. "FooBinding.class" becomes
                // "FooBinding". The TreeSet removes duplicates across URLs and sorts the names, so
                // the failure report is alphabetical.
                if (f.endsWith("Binding.class")) names.add(f.substring(0, f.length() - 6));
            }
        }
        List<String> failures = new ArrayList<>();
        for (String name : names) {
            // getMethod sits outside the try, so a class without inflate(LayoutInflater) fails the
            // test at once instead of being collected.
            Method inflate = Class.forName("com.talmelin.core.databinding." + name).getMethod("inflate", LayoutInflater.class);
            try {
                assertNotNull(name, ((ViewBinding) inflate.invoke(null, inflater)).getRoot());
            } catch (Throwable e) {
                // Reflection wraps what inflate throws in an InvocationTargetException, so its
                // cause is the real error; a failed assertNotNull has no cause and is used as is.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                // Adds one more level of cause, since an inflation error usually wraps the
                // exception that explains it.
                failures.add(name + ": " + cause + (cause.getCause() != null ? " / " + cause.getCause() : ""));
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
        // Pins the count at 86, so a binding that the scan stops finding, or a newly added one, is
        // noticed; update the number when layouts are added or removed.
        assertEquals(86, names.size());
    }
}
