package com.elrotro.mgarden.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.platform.LearningRegistry;

/**
 * The garden on libGDX's desktop backend. Run it from the assets folder (003_com/src/main/assets);
 * -Dgarden.server.url=http://127.0.0.1:PORT/ points the server API at that server.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        DesktopLearningService service = new DesktopLearningService();
        String server = System.getProperty("garden.server.url");
        if (server != null) {
            service.setServerUrl(server);
        }
        LearningRegistry.init(service);

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("garden");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new AnalyticsTracker(), config);
    }
}
