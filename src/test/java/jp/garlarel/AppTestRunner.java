package jp.garlarel;

import apiserver.ApiServer;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/api-server), started once per
 * JVM on a free local port. The setting goodroom.api.host points ApiEndpoints at it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static ApiServer server;

    static {
        // Android's HttpURLConnection sends PATCH (the push settings use it); the JDK's refuses any
        // method outside its list, so PATCH takes TRACE's place there (pom: --add-opens java.net).
        try {
            Field methods = java.net.HttpURLConnection.class.getDeclaredField("methods");
            methods.setAccessible(true);
            String[] names = (String[]) methods.get(null);
            names[java.util.Arrays.asList(names).indexOf("TRACE")] = "PATCH";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("goodroom.api.host", server.getBaseUrl());
        }
        return server;
    }

    /**
     * Each test is a new start of the app's process: the rate library's singleton, which keeps the
     * context of the application that made it, is dropped so this test's application makes its own.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field singleton = sandbox.bootstrappedClass(AppRate.class).getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("apiserver")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
