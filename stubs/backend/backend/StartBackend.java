/*
 * Part of the stub backend (see StubBackend): a JUnit listener that Surefire registers so that
 * `mvn test` starts the backend once, before the app's tests talk to it.
 */
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartBackend extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubBackend.start(StubBackend.PORT);
    }
}
