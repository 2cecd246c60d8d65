/*
 * Checks that DownloadInstance resumes a partial file. The file already holds five bytes, and a
 * local server answers every request with status 206, a Content-Range starting at byte 5 with a
 * total above 2^31, and then five new bytes. The listener stores the final status; the test waits
 * for it, then checks the status, the content length taken from the range, and that the file holds
 * the old bytes followed by the new ones.
 */
package nl.selvador.kro.aaa.library.video.managers;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import nl.selvador.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: a download resumes where its partial file ends, also for files over 2 GB.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstanceTest implements DownloadInstance.DownloadThreadListener {

    /**
     * Set by taskFinished; null means the download has not finished yet.
     */
    private DownloadInstance.Status finished;

    @Test
    public void aPartialFileOfALargeVideoIsResumed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The total after the slash, 3000000000, is above Integer.MAX_VALUE (2147483647), so
            // it only survives if read as a long.
            exchange.getResponseHeaders().add("Content-Range", "bytes 5-9/3000000000");
            // Status 206 with a five-byte body sends exactly the remaining bytes 5 to 9.
            exchange.sendResponseHeaders(206, 5);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("hello".getBytes("UTF-8"));
            }
        });
        server.start();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.drm");
        // Five bytes already on disk, so a resume starts at offset 5, the same offset the server's
        // range reports.
        Files.write(file.toPath(), "xxxxx".getBytes("UTF-8"));
        try {
            DownloadInstance download = new DownloadInstance(new URL("http://localhost:" + server.getAddress().getPort() + "/large.drm"), file.getPath());
            download.setListener(this);
            download.beginDownload();
            TestHost.idleUntil(() -> finished != null);

            assertEquals(DownloadInstance.Status.COMPLETED, finished);
            assertEquals(3000000000L, download.getContentLength());
            // The old bytes must be kept and the new ones appended after them; writing from the
            // start would leave "hello" alone.
            assertEquals("xxxxxhello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } finally {
            // The server is stopped even when an assertion fails, so its port is freed.
            server.stop(0);
        }
    }

    @Override
    public void taskFinished(DownloadInstance thread, DownloadInstance.Status status) {
        finished = status;
    }

    /**
     * Progress and exceptions are ignored; only the final status is checked.
     */
    @Override
    public void taskProgressed(DownloadInstance thread, long bytesRead) {
    }

    @Override
    public void taskException(DownloadInstance thread, Exception e) {
    }
}
