package surveyserver;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class SurveyServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // the app never sends such paths, so this rule of the stand-in is checked here
    @Test
    public void pathsLeavingMapsAreRefused() throws Exception {
        File data = tmp.getRoot();
        new File(data, "maps").mkdirs();
        Files.write(new File(data, "maps/area.mbtiles").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(data, "accounts.json").toPath(), "[]".getBytes());
        SurveyServer server = SurveyServer.start(0, data);
        try {
            String base = "http://127.0.0.1:" + server.getPort();
            assertEquals(200, status(base + "/download?map=/maps/area.mbtiles"));
            assertEquals(403, status(base + "/download?map=/maps/../accounts.json"));
            assertEquals(403, status(base + "/download?map=/etc/passwd"));
            assertEquals(403, status(base + "/maps/%2E%2E/"));
        } finally {
            server.stop();
        }
    }

    private int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
