package util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Test;

/** The log file: written through the logger's own writer, and a file that cannot be opened. */
public class MonitorLoggerTest {

    @Test
    public void writerOpensTheFileAndAFailedOpenIsOnlyReported() throws Exception {
        File file = File.createTempFile("monitor", ".out");
        file.deleteOnExit();
        MonitorLogger logger = new MonitorLogger(file.getPath());
        PrintWriter out = logger.getPrintWriter();
        out.println("direct");
        out.close();
        assertEquals("direct", Files.readAllLines(file.toPath()).get(0));
        new MonitorLogger(file.getPath() + "/no-such-folder/log.out").logStackTrace("failed", new Exception("cause"));
    }
}
